/*
 * Categories a ResultEvent can report: four my-music listings and four service login statuses.
 */
package com.galsaza.model.data.event;

public enum EventType {
    Type_My_Music_Playlists,
    Type_My_Music_Artist,
    Type_My_Music_Album,
    Type_My_Music_Tracks,
    Type_Tidal_Login_Status,
    Type_iHeartRadio_Login_Status,
    Type_Napster_Login_Status,
    Type_Deezer_Login_Status,
}
