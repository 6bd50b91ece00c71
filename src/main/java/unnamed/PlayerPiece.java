/*
 * Player-controlled piece set to team 1, kind 1 and speed 1. It forwards walking only while
 * active, turns unhandled clicks into combo steps, and maps hotkeys to controller commands. A
 * command spends mp, moves the piece into a command state and runs. States 5, 6, 7 and 16 set by
 * tryAction are among those isIdle rejects, so while a command's state holds, the piece is neither
 * idle nor targetable.
 */
package unnamed;

//# 玩家单位
public final class PlayerPiece extends BasePiece
{
    public Controller controller;

    public PlayerPiece(int type, BaseActor actor, Level level, MapView view)
    {
	super(0, null, level, view);
        	controller = new Controller();
	    	speed = 1;
	    	kind = 1;
	    	team = 1;
    }

    public final boolean isTargetable()
    {
        return isIdle();
    }
					
    public final boolean isIdle()
    {
        // Idle means any state except 1, 5, 6, 7, 15, 16, 17 or 18.
        return state != 15 && state != 5 && state != 6 && state != 7 && state != 1 && state != 17 && state != 16 && state != 18;
    }
				
    /**
     * The four walk keys go to the base class only while the piece is active; otherwise the
     * call is silently dropped.
     */
    public final void walkUp(MapView view, boolean walk)
    {
	if(isActive())
	    	super.walkUp(view, walk);
    }
	
    public final void walkDown(MapView view, boolean walk)
    {
	if(isActive())
	    	super.walkDown(view, walk);
    }
							
    public final void walkLeft(MapView view, boolean walk)
    {
	if(isActive())
	    	super.walkLeft(view, walk);
    }		
    
    public final void walkRight(MapView view, boolean walk)
    {
	if(isActive())
	    	super.walkRight(view, walk);
    }

    /**
     * The base handler gets first chance; only when it declines and the piece is ready does the
     * click advance the combo and report it as consumed.
     */
    public final boolean handleClick(MapView view)
    {
	if(!super.handleClick(view) && isReady())
	{
	    	advanceCombo();
	    	return true;
	}
	else
	    	return false;
    }

    // 按键绑定的指令：能量足够时扣除消耗、切换状态并执行
    public boolean tryAction(int key)
    {
        	// Commands need the piece ready and cooldown at exactly 0; otherwise the key returns
        	// false.
        	if(isReady() && cooldown == 0)
        	{
        	    	// The key indexes the hotkey table, and -1 marks a key with no command.
        	    	int cmd = controller.hotkeys[key];
        	    	if(cmd != -1)
        	    	{
                	    // A command that is still playing blocks a new start, and the key is not
                	    // consumed.
                	    if(controller.commands[cmd].playing)
                	        return false;
                	    // Commands 0 to 3 set states 5, 6, 7 and 16. Each case returns true even
                	    // when mp is short, so the key counts as consumed with no effect. Any
                	    // other command number falls through to false.
                	    switch(cmd)
                	    {
                	        case 0:
                        	    if(controller.mp >= controller.commands[cmd].cost())
                        	    {
                	               // setMp receives the mp left after paying, not the cost
                	               // itself; with mp 10 and cost 3 it gets 7.
                	               controller.setMp(controller.mp - controller.commands[cmd].cost());
                	               // The state changes after mp is paid and before the command
                	               // executes.
                	               state = 5;
                	               controller.commands[cmd].execute();
                	            }
                	            return true;
                
                	        case 1:
                	            if(controller.mp >= controller.commands[cmd].cost())
                	            {
                	               controller.setMp(controller.mp - controller.commands[cmd].cost());
                	               state = 6;
                	               controller.commands[cmd].execute();
                	            }
                	            return true;
                
                	        case 2:
                    		if(controller.mp >= controller.commands[cmd].cost())
                    		{
                               controller.setMp(controller.mp - controller.commands[cmd].cost());
                        	    state = 7;
                        	    controller.commands[cmd].execute();
                        	}
                	        return true;
                	        
                	        case 3:
                	            if(controller.mp >= controller.commands[cmd].cost())
                	            {
                	               controller.setMp(controller.mp - controller.commands[cmd].cost());
                	               state = 16;
                	               controller.commands[cmd].execute();
                	            }
                        		return true;

                	        default:
                	            break;
                	    }
                	}
      	    }
      	    return false;
      	}
}
