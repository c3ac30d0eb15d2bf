/*
 * Holds one private boolean flag that starts as true.
 */
package com.solbevik.mooc;

public class GlobalUserApplicationConfig {

    private boolean courseDetailNoVisitFlag = true;

}
