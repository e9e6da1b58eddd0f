// Stand-in for the MoEngage SDK's InAppMessage model (com.moe.pushlibrary.models), which cannot be had.
package com.moe.pushlibrary.models;

public class InAppMessage {

    /** The campaign's details. */
    public static class Details {
        public String id;
    }

    public Details details = new Details();
}
