package com.elvelia.ddnext.model;

/**
 * One entry of a character's page order: the page, whether it is shown, and its place in the list.
 */
public class PlayingPageOrder {
    private PlayingPage playingPage;
    private boolean visible;
    private int position;

    public PlayingPageOrder(PlayingPage playingPage, boolean visible, int position) {
        this.playingPage = playingPage;
        this.visible = visible;
        this.position = position;
    }

    public PlayingPage getPlayingPage() {
        return playingPage;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
