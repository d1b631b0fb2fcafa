/*
 * toString serialises whatever fields this class has, through a new Gson instance on each call.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import com.google.gson.Gson;

/**
 * An opinion attached to a new post; createPost sends toString() as a JSON object.
 */
public class Opinion {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
