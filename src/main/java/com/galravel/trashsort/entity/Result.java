package com.galravel.trashsort.entity;

/** The API's response wrapper; Gson fills data from the JSON. */
public class Result<T> {
    public T data;
}
