// Stand-in for the RongCloud IM SDK, which is not served: the base type of a message's content.
// TextMessage is the only content this stand-in has.
package io.rong.imlib.model;

/**
 * Unlike the SDK's class, this one declares no encode() and is not Parcelable.
 */
public abstract class MessageContent {
}
