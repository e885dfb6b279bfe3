/*
 * Inherits all fields and setters from BmSimpleJsonDataEvent unchanged.
 */
package com.brasaro.user.event;

public class GetEduSomeArtDataEvent extends BmSimpleJsonDataEvent {
    //获取同类文章信息
}
