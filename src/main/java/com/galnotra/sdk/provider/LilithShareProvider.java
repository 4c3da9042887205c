package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * Hands the files the game shares to other apps as content URIs, under the authority
 * "&lt;package&gt;.lilith_file_provider", from the folders res/xml/lilith_sdk_share_paths names.
 */
public class LilithShareProvider extends FileProvider {
}
