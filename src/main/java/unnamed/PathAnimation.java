/*
 * Plays a sprite along a keyframed path while the owner's clock is between startTime and endTime
 * inclusive. readFrom reads the timing, the keyframes (x, y, frame index and time as shorts) and
 * the sprite path, and loads the sprite. Drawing and hitTest use the same three lookups on
 * owner.time: a linearly interpolated position, the action chosen by the current keyframe's
 * frameIndex, and the time since that action's run of keyframes began. Keyframes are expected in
 * ascending time order, since every lookup scans forward and stops at the first later time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

//# 动画级别动画路径文件
public final class PathAnimation extends Entity {
    
	private LoadContext owner;
    
	public int priority;
    
	private int startTime;
    
	private int endTime;
    
	private String framePath;
    
	private Keyframe[] keyframes;
    
	private AnimSprite frames;
	
    public PathAnimation(int priority, LoadContext animLevel)
    {
        this.owner = animLevel;
    }
	
    public final void draw(Graphics g, int cameraX, int cameraY)
    {
        boolean dd;
        if((owner.time >= startTime && owner.time <= endTime) == true){
        	dd = true;
        } else {
            dd = false;
        }
        if(dd){
        	// This call also stores the position in x and y.
        	Point point = interpolatePosition(owner.time);
			int frameIndex = findKeyframeIndex(owner.time);
			frames.sheet.actions[frameIndex].pick(computeOffset(owner.time)).draw(g, point.x - owner.camera.x, point.y - owner.camera.y);
        }
    }
	
    private int findKeyframeIndex(int time)
    {
        // Example: with times 0, 10, 20 and frame indexes 3, 4, 5, time 15 stops at index 2 and
        // returns 4. Time 20 or later finds no later keyframe and returns 0.
        for(int i = 1; i < keyframes.length; i++)
            if(keyframes[i].time > time)
                return keyframes[i - 1].frameIndex;
        return 0;
    }
	
    /**
     * The offset is time minus the start of the run of consecutive keyframes sharing the current
     * frameIndex. Example: times 0, 10, 20 with frames 2, 2, 5 at time 15 gives 5 past keyframe 1,
     * plus 10 back to keyframe 0, so 15. The result is -1 past the last keyframe. time must not
     * precede the first keyframe, or i - 1 becomes -1.
     */
    private int computeOffset(int time)
    {
        Keyframe keyframe = null;
		Keyframe precondition = null;
		
		int priorIndex = -1;
		int offset = 0;
        for(int i = 0; i < keyframes.length; i++)
        {
            Keyframe keyframe2 = keyframes[i];
            if(keyframe2.time > time)
            {
                keyframe = keyframes[i - 1];
                priorIndex = i - 1;
                offset = time - keyframe.time;
                break;
            }
            if(keyframe2.time == time)
            {
                keyframe = keyframe2;
                priorIndex = i;
                offset = 0;
                break;
            }
        }
        if(keyframe == null)
            return -1;
        // Walks back until the frame index changes; the keyframe after the change starts the run.
        for(int i = priorIndex - 1; i > -1; i--)
        {
            Keyframe keyframe1 = keyframes[i];
            if(keyframe1.frameIndex != keyframe.frameIndex)
            {
                precondition = keyframes[i + 1];
                break;
            }
        }

        // If no change is found, the run reaches back to the first keyframe.
        if(precondition == null)
            precondition = keyframes[0];
        offset += keyframe.time - precondition.time;
	return offset;
    }
	
    /**
     * Uses the first segment whose end time is at or after time. Example: (0,0) at 0 to (100,50)
     * at 20, at time 5, gives 100*5/20 = 25 and 50*5/20 = 12 with integer division. Past the last
     * keyframe, it returns (-10000, -10000).
     */
    public final Point interpolatePosition(int time)
    {
        Point p = null;
        for(int i = 1; i < keyframes.length; i++)
		{
        	Keyframe keyframe = keyframes[i];
			Keyframe prevKeyframe = keyframes[i - 1];
			if(keyframe.time < time)
                continue;
			int deltaX = keyframe.position.x - prevKeyframe.position.x;
			int deltaY = keyframe.position.y - prevKeyframe.position.y;
			int interval = keyframe.time - prevKeyframe.time;
			int elapsed = time - prevKeyframe.time;
			int curX = prevKeyframe.position.x + (deltaX * elapsed) / interval;
			int curY = prevKeyframe.position.y + (deltaY * elapsed) / interval;
			p = new Point(curX, curY);
            break;
		}

		if(null == p)
		{
            p = new Point(-10000, -10000);
		}

		x = p.x;
		y = p.y;
        return p;
    }
	
	
    public final void readFrom(DataInputStream data) throws IOException
    {
        priority = data.readByte();
        startTime = data.readShort();
        endTime = data.readShort();
        short keySize = data.readShort();
        keyframes = new Keyframe[keySize];
        for(int i = 0; i < keySize; i++) {
            Keyframe mKeyframe = new Keyframe();
            mKeyframe.position.x = data.readShort();
            mKeyframe.position.y = data.readShort();
            mKeyframe.frameIndex = data.readShort();
            mKeyframe.time = data.readShort();
            keyframes[i] = mKeyframe;
        }
        framePath = data.readUTF();
        // The sprite is loaded as soon as the record is read; reload later rebuilds it from the
        // same stored path.
        frames = new AnimSprite(new StringBuffer().append("/").append(framePath).toString());
    }
	
    public final void reload() {
        frames = new AnimSprite(new StringBuffer().append("/").append(framePath).toString());
    }
	
    /**
     * After release, draw and hitTest need reload first, since both read frames.
     */
    public final void release() {
        if(frames != null) {
        	frames.release();
        }
        frames = null;
    }
	
    /**
     * The frame bounds are shifted to the screen position. The test is inclusive, so rectangles
     * that only touch count as a hit.
     */
    public final boolean hitTest(int x, int y, int width, int height)
    {
        Point interpolatePosition = interpolatePosition(owner.time);
		interpolatePosition.translate(-owner.camera.x, -owner.camera.y);

		int frameIndex = findKeyframeIndex(owner.time);
        Weighted action = frames.sheet.actions[frameIndex];
        int timeOffset = computeOffset(owner.time);
        Rect bounds = action.pick(timeOffset).getBounds();
        bounds.x += interpolatePosition.x;
        bounds.y += interpolatePosition.y;

        return bounds.x + bounds.width >= x && bounds.x <= x + width && bounds.y + bounds.height >= y && bounds.y <= y + height;
    }
}
