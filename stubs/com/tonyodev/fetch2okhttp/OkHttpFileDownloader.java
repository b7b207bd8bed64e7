package com.tonyodev.fetch2okhttp;

import okhttp3.OkHttpClient;

/**
 * Stand-in for Fetch2's OkHttp downloader (com.tonyodev.fetch2okhttp), which no registry serves:
 * the client the stand-in's Fetch downloads with.
 */
public class OkHttpFileDownloader {

    public final OkHttpClient client;

    public OkHttpFileDownloader(OkHttpClient client) {
        this.client = client;
    }
}
