/*
 * Shows one chat message as a speech bubble on the arena. The constructor strips the
 * computer-voice prefix, which turns the bubble yellow, and word-wraps the text into lines. update
 * adds elapsed time and removes the message from its arena when its lifetime runs out. paint
 * places the bubble beside the sender's sprite or in a per-player stack, then draws each line
 * through the static drawString, which shares one lazily created font.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.StringTokenizer;
import java.util.Vector;

public class Message {
    private static final int CHAR_WIDTH=5;
    private static final int  CHAR_SPACING=2;
    private static final int CHAR_HEIGHT=10;
    private static final int BUBBLE_WIDTH=150;
    private static final int BUBBLE_BORDER=3;
    private static final int BUBBLE_MARGIN=5;
    private static final int FIELD_SPRITE_WIDTH=33;
    private static final int GAME_AREA_WIDTH=429;
    private static final float MESSAGE_VISIBLE_TIME=3.5f;
    private static final float MESSAGE_TIME_DELTA=20.0f;

    private String source;
    private String msg;
    private String[] lines;
    private float timer;
    private Arena arena;
    private Color bubbleColor=Color.white;



    private static Font font;

    public void kill(){
	arena.removeMessage(this);
    }



    public String getID(){
	return source;
    }


    /**
     * Estimates width from a fixed cost per character instead of font metrics: each character
     * counts 5+2=7 pixels, so "hello" is 35.
     */
    private int getStringWidth(String l){
	return l.length()*(CHAR_WIDTH+CHAR_SPACING);
    }

    public Message(Arena a, String source, String msg) {
	arena=a;
	this.source=source;
	if(msg.startsWith(Arena.COMPUTER_VOICE_PREFIX) && a!=null){
	    bubbleColor=Color.yellow;
	    msg=msg.substring(Arena.COMPUTER_VOICE_PREFIX.length());
	}
	this.msg=msg;

	/* Word wrap */
	StringTokenizer st=new StringTokenizer(msg," ");
	String l;
	int w=0;
	Vector linesV=new Vector();
	l="";
	
	while(st.hasMoreTokens()){
	    String word=st.nextToken();
	    if(l.length()>0)
		w=getStringWidth(l+" "+word);
	    else
		w=getStringWidth(word);
	    
	    // A line holds at most 21 characters, since 21*7=147 fits in 150 and 22*7=154 does not;
	    // the word that overflows starts the next line.
	    if(w>BUBBLE_WIDTH){
		linesV.addElement(l);
		l="";
	    }
	    else if(l.length()>0) //add space between words
		l+=" ";
	    
	    l+=word; //add the word 
	}
	// The last line is added after the loop, so empty text yields one empty line.
	linesV.addElement(l);
	
	lines=new String[linesV.size()];
	linesV.copyInto(lines);
    }

    public void paint(Graphics g, int x, int y) {
	int w,h;
	if(lines.length==1)
	    w=getStringWidth(lines[0])+BUBBLE_BORDER*2;
	else 
	    w=BUBBLE_WIDTH;
	// A single line sizes the bubble to its text plus a 3-pixel border on each side, and several
	// lines use the full 150; two lines are 2*10+6=26 high.
	h=lines.length*CHAR_HEIGHT+BUBBLE_BORDER*2;
	
	Sprite sprite;
	// Without a started game or a sprite, the ID after its first character must parse as an
	// integer and picks the stacked row: index 2 gives y=5+75*2=155.
	float spriteX=10.0f, spriteY=10.0f;
	//without a visible sprite the bubbles are stacked by player number
	float stackedY=5+75*Integer.parseInt(getID().substring(1));
	int bx,by;


	if(((sprite=arena.getSprite(getID())))!=null && 
	   arena.isGameStarted()){
	   
	    spriteX=sprite.x;
	    spriteY=sprite.y;

	    bx=((int)spriteX)+x+FIELD_SPRITE_WIDTH;
	    by=((int)spriteY)+y-h;

	}
	else {
	    bx=(int)spriteX+x;
	    by=(int)stackedY+y;
	}

	// The top is kept at least 5 pixels down. If the right edge would pass x+429-5, the bubble
	// flips to the left of the sprite position and ends 5 pixels short of it.
	if(by<BUBBLE_MARGIN) 
	    by=BUBBLE_MARGIN;

	//keep the bubble inside the game area
	if(bx+w > x+GAME_AREA_WIDTH-BUBBLE_MARGIN)
	    bx=(int)(spriteX-w-BUBBLE_MARGIN)+x;

 	drawBubble(g,bx,by, w, h);

        Shape oldClip=null;
	
	//clip to the bubble
     	if(!Arena.runningJava10){
  	    // Clips to the bubble's interior so long lines stay inside it, and restores the saved clip
  	    // after the text is drawn.
  	    oldClip=g.getClip(); 
  	    g.setClip(bx+1,by+1,w-2,h-2); 
  	} 	//end clip

	//draw the message string
	bx+=BUBBLE_MARGIN; 	by+=BUBBLE_MARGIN;    
	
	for(int i=0;i<lines.length;i++){
	    String l=lines[i];
	    drawString(arena.getRenderer(),g,bx,by,l);
	    by+=CHAR_HEIGHT;
	}

	if(!Arena.runningJava10){ //if not java 1.0
	    g.setClip(oldClip); //set the old clip
	}
    }

    static public void drawString(Renderer r, Graphics g, int x, int y,
				  String l){
	if(font==null) {
	    font=new Font("Verdana, Arial, Monospace, Courier New", 
			  Font.PLAIN, CHAR_HEIGHT);
	}

	g.setColor(Color.black);
	if(g.getFont()!=font)
	    g.setFont(font);
	g.drawString(l,x,y+CHAR_HEIGHT-CHAR_HEIGHT/3);
    }

    public String getMsg(){
	return msg;
    }

    public void update(double dt){
	timer+=dt;
	// Lifetime grows with text length: a 40-character message stays 3.5+40/20=5.5 units of dt.
	if(timer>MESSAGE_VISIBLE_TIME+msg.length()/MESSAGE_TIME_DELTA){ 
	    kill();
	}
    }

    private void drawBubble(Graphics g, int x, int y, int w, int h) {
	g.setColor(Color.black);
	g.drawRoundRect(x,y,w,h,10,10);
	g.setColor(bubbleColor);
	g.fillRoundRect(x+1,y+1,w-1,h-1,10,10);
    }

} // Message
