/*
 * Holds one remote room member: its user ID, its user data and the remote audio and video tracks
 * it publishes. Native code builds it, adds and removes tracks, and destroys it. Tracks are split
 * into the two lists by `isVideo()`. The getters return the live lists, so callers see later
 * native changes. Equality and hashing depend only on the user ID.
 */
package com.qiniu.droid.rtc.room;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteUser;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;
import com.qiniu.droid.rtc.utils.HashUtils;
import com.qiniu.droid.rtc.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CalledByNative;

public class RemotePeer implements QNRemoteUser {
    private String userId;
    private String userData;
    private List<QNRemoteAudioTrack> audioTracks;
    private List<QNRemoteVideoTrack> videoTracks;

    @CalledByNative
    public RemotePeer(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;
        videoTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
    }

    @CalledByNative
    public void destroy() {
        videoTracks.clear();
        audioTracks.clear();
        Logger.debug("RemotePeer", "destroy");
    }

    @Override
    public boolean equals(Object object) {
        // A peer whose user ID is null equals nothing, not even itself.
        if (userId == null) {
            return false;
        } else if (object instanceof RemotePeer) {
            RemotePeer other = (RemotePeer) object;
            return userId.equals(other.userId);
        } else {
            return false;
        }
    }

    @Override
    public List<QNRemoteAudioTrack> getAudioTracks() {
        // Returns the internal list rather than a copy, so a caller's edits change this peer's
        // track list.
        return audioTracks;
    }

    @Override
    public String getUserData() {
        return userData;
    }

    @Override
    public String getUserID() {
        return userId;
    }

    @Override
    public List<QNRemoteVideoTrack> getVideoTracks() {
        return videoTracks;
    }

    @Override
    public int hashCode() {
        // Hashes the user ID alone, matching `equals`, so two peers with the same ID land in the
        // same bucket.
        return HashUtils.hash(23, userId);
    }

    @CalledByNative
    public void remoteTrackAdded(List<RemoteTrackImpl> tracks) {
        // Each track goes to the video list when `isVideo()` is true and to the audio list
        // otherwise. The cast throws `ClassCastException` if the object does not also implement
        // the matching remote track interface. `add` does no duplicate check, so a track reported
        // twice is listed twice.
        for (RemoteTrackImpl track : tracks) {
            if (track.isVideo()) {
                videoTracks.add((QNRemoteVideoTrack) track);
            } else {
                audioTracks.add((QNRemoteAudioTrack) track);
            }
        }
    }

    @CalledByNative
    public void remoteTrackRemoved(List<RemoteTrackImpl> tracks) {
        for (RemoteTrackImpl track : tracks) {
            if (track.isVideo()) {
                // The cast to an interface type selects `List.remove(Object)`, which removes the
                // first equal element; a track that is not listed is ignored.
                videoTracks.remove((QNRemoteVideoTrack) track);
            } else {
                audioTracks.remove((QNRemoteAudioTrack) track);
            }
        }
    }

    @Override
    public String toString() {
        // User data is left out of the string when it is null or empty.
        if (!TextUtils.isEmpty(userData)) {
            return "[ userId : " + userId + ", userData: " + userData + "]";
        }
        return "[ userId : " + userId + "]";
    }
}
