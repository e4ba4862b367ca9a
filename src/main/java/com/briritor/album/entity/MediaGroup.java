package com.briritor.album.entity;

/**
 * A day's group of album entries (AlbumViewModel.groups holds the grouping result).
 */
public class MediaGroup {
}
