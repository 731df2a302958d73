/*
 * Lists three wrapper kinds: conversation, public and explore.
 */
package com.dorvania.framework.views.yubl;

public enum YublWrapperType
{
    ConversationWrapper,
    PublicWrapper,
    ExploreWrapper
}
