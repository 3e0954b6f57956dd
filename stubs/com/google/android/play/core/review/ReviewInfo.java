package com.google.android.play.core.review;

/** Stand-in for the Play in-app review's flow token. */
public class ReviewInfo {
    ReviewInfo() {}
}
