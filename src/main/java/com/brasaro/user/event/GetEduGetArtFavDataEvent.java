/*
 * Adds nothing; its class serves as a separate event type.
 */
package com.brasaro.user.event;

public class GetEduGetArtFavDataEvent extends BmSimpleJsonDataEvent {
    //收藏
}
