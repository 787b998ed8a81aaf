package com.example.irtemperature;

import java.io.Serializable;

/**
 * Function: Create simple data class to describe the current data status displayed on the screen.
 *
 */

public class CheckBean implements Serializable {

    /**
     * The values are not in display order: wait is 1, not yet open is 2, checked is 3.
     */
    public static final int CHECK_NO = 2;
    public static final int CHECK_WAIT = 1;
    public static final int CHECKED = 3;

    public int check_status;//Status of check sign.

    public int day = 0;//To record the day of each sign-in status.
}
