/*
 * Gives the game animator what it needs from the running game: players and the local player, face
 * images, the packet sender and arena receiver, plus ending communication and restarting.
 */
package client;

import java.awt.Image;
import java.util.Enumeration;

import sprites.PlayerSprite;

import unnamed.PacketSender;

public interface GameHandler {
    public abstract PlayerSprite getLocalPlayer();
    public abstract void killComm();
    public abstract PlayerSprite getPlayer(int index);
    public abstract boolean isWindowed();
    public abstract int getNPlayers();
    public abstract Animator getAnimator();
    public abstract Image getFaceImage(int part, int color);



    public abstract void	restart();

    public abstract PacketSender getPacketSender();
    public abstract ArenaReciver getArenaReciver();
    public abstract Enumeration getPlayers();
    public abstract boolean isNetworkGame();

}
