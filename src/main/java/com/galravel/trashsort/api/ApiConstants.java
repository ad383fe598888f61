package com.galravel.trashsort.api;

public class ApiConstants {
    /** The rubbish API; on this machine the stand-in server of stubs/ listens here. */
    public static final String BASE_URL = "http://localhost:8080/";
}
