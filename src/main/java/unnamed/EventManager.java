/*
 * Runs a scripted event system: event definitions are read from a resource into allEvents, queued
 * into activeEvents when touched, clicked, looped, triggered or called by other events, and then
 * stepped one command at a time by a large opcode switch. The commands change shared state such as
 * the 200 system integers, dialog, map layers, sprites, shops, sound, battle mode and tasks.
 * update is the entry point for each tick: it first gives way to an open dialog, a tick countdown,
 * a pending world load and three sprite waits, then runs the common events and after them the
 * queued events. runEvents, runEventCommand and advanceEventIndex agree on small integer result
 * codes that decide whether an event keeps running in the same tick, yields, waits on another
 * event or ends. The system integers can be written to and read back from data streams in a fixed
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

// 事件管理器 - 处理所有游戏事件
public final class EventManager {

    // 单例实例
    public static final EventManager INSTANCE = new EventManager();
    // 所有事件列表
    public static Vector allEvents = new Vector();
    // 活动事件队列
    public static Vector activeEvents = new Vector();
    // 公共事件运行器
    private static Vector commonEvents = new Vector();
    // 系统整数变量存储
    public static int[] systemIntValues = new int[200];
    /**
     * While this manager's dialog is visible, update only advances it and returns, so every dialog
     * opcode returns 3 and the event resumes after the dialog closes.
     */
    public DialogManager dialogManager = new DialogManager();  // 对话管理器
    /**
     * Sprite id checked by the move wait in update. It is read only while waitingSpiritMove is
     * true and is set by opcode 1001.
     */
    private static int pendingSpiritId = 25961; 
    /**
     * Set by opcode 1001 and cleared by update once the sprite's route stops looping or the sprite
     * cannot be found.
     */
    public static boolean waitingSpiritMove = false;             // 等待精灵移动标志
    /**
     * Sprite id for the path-finding wait, set by opcode 5003 and compared against the sprite's
     * moving flag in update.
     */
    private static int spiritIdSearch = 25961;  
    public static boolean waitingSpiritSearch = false;             // 等待精灵寻路完毕标志
    /**
     * Sprite id for the animation wait, set by opcode 1027 and checked through the sprite player's
     * isFinished in update.
     */
    private static int spiritIdState = 25961;   
    private static boolean waitingSpiritState = false;            // 等待精灵状态播放完毕标志
    /**
     * Set by opcode 0. While it is above zero, each update only decrements it and returns, so a
     * value of N holds every event back for N calls.
     */
    private static int waitTicks;                                         // 等待计数器
    /**
     * Not assigned in this class, but opcodes 700, 1032, 3001 and 3002 dereference it, so it must
     * be set before any event using them runs.
     */
    public static MainCanvas gameEngine;
    /**
     * Starts true and is overwritten with dialogManager.visible whenever runEvents stops an event.
     * update lets the scene handler run only when it is false.
     */
    private boolean dialogWaiting = true;
    /**
     * Index into systemIntValues that draw reads. It is set by opcode 509 from a byte, so it must
     * stay within 0..199.
     */
    private short numberVariable;        // 要显示的数字值索引
    /**
     * Loaded lazily by the first opcode 509 and kept for later ones. It stays null if loading
     * failed.
     */
    private Image numberImage;
    private short numberX;            // 数字显示X坐标
    private short numberY;            // 数字显示Y坐标
    /**
     * Set by opcode 509, cleared by opcodes 510 and 1032. draw shows a number only while it is
     * true.
     */
    public static boolean showingNumber;   // 是否正在显示数字
    
    
    // 注册事件（添加到活动事件列表）
    private boolean registerEvent(SpriteLayer layer) {
        // 检查是否有效
        if (layer.getCommandCount() <= 0) {
            // An event with no commands is never queued and reports failure.
            return false;
        }
        
        // 进行条件检查
        if (layer.peekCommand() != null && 
            evaluateCondition(layer, layer.peekCommand(), false) != 1) {
            // The first command must evaluate to exactly 1. A peeked command whose typeId matches
            // none of the condition cases leaves the condition false and so also rejects the
            // event, after the layer is reset.
            layer.reset();
            System.out.println("EventManager.checkXyEvent(对某个事件进行初始设置  清处了)");
            return false;
        }
        
        // 检查是否已在活动列表中
        boolean notFound = true;
        // Duplicates are detected by eventId, not by identity. The loop scans the whole queue
        // without stopping early. An event that is already queued still returns true, and its
        // flags stay as they were.
        int size = activeEvents.size();
        
        for (int i = 0; i < size; i++) {
            SpriteLayer existingEvent = (SpriteLayer)activeEvents.elementAt(i);
            if (existingEvent.eventId == layer.eventId) {
                notFound = false;
            }
        }
        
        // 如果不在活动列表中则添加
        if (notFound) {
            // Setting triggered keeps the register scans from queueing this event again. running
            // is what triggerTouchEvent checks before it re-arms a touch event.
            activeEvents.addElement(layer);
            layer.triggered = true;
            layer.running = true;
            System.out.println("EventManager.checkXyEvent(对某个事件进行初始设置)   设置事件成功   事件id为：" + layer.eventId);
        }
        
        // A true result means the event passed its condition. It does not say whether it was newly
        // added or already queued.
        return true;
    }
    
    // 检查是否有未完成的事件
    public static boolean hasUnfinishedEvent() {
        // An empty queue is never unfinished.
        if (activeEvents.size() <= 0) {
            return false;
        }
        
        // 检查是否有类型不为2的活动事件
        for (int i = 0; i < activeEvents.size(); i++) {
            SpriteLayer event = (SpriteLayer)activeEvents.elementAt(i);
            // Type 2 events are ignored here, so a queue that holds only looping events reports
            // nothing unfinished. Any queued event of another type makes the result true.
            if (event.getType() != 2) {
                return true;
            }
        }
        
        return false;
    }
    
    // 评估条件命令
    private int evaluateCondition(SpriteLayer layer, EventCommand command, boolean isEventCheck) {
        // Returns 1 or 0. When isEventCheck is true the result is always 1: a true condition
        // simply lets the caller advance, and a false one first adds the skip offset.
        // registerEvent passes false and reads the raw result.
        boolean condition = false;
        
        switch (command.typeId) {
            case 0xC8:    // 系统变量判断
                // The variable index is a byte. It must be 0..199 or indexing systemIntValues
                // throws ArrayIndexOutOfBoundsException, and a negative byte also throws.
                short varId = command.getByte(0);
                int compareValue = command.getInt(2);
                byte operator = command.getByte(1);
                
                // Operator codes 0 to 5 compare the stored value with the int in argument 2. For
                // example, variable 3 holding 7 with operator 4 and value 5 is true. Any other
                // operator code leaves the condition false.
                switch (operator) {
                    case 0:  // 等于
                        condition = systemIntValues[varId] == compareValue;
                        break;
                    case 1:  // 大于
                        condition = systemIntValues[varId] > compareValue;
                        break;
                    case 2:  // 小于
                        condition = systemIntValues[varId] < compareValue;
                        break;
                    case 3:  // 不等于
                        condition = systemIntValues[varId] != compareValue;
                        break;
                    case 4:  // 大于等于
                        condition = systemIntValues[varId] >= compareValue;
                        break;
                    case 5:  // 小于等于
                        condition = systemIntValues[varId] <= compareValue;
                        break;
                    default:

                }
                break;
                
            case 0xC9:    // 开关判断
                // The condition is exactly what isZero reports for argument 0, with no further
                // test.
                condition = command.isZero(0);
                break;
                
            case 0xCA:    // 游戏标志判断
                // Key codes 0 to 18 each test one flag. Code 19 and any code above 24 are always
                // false.
                byte keyCheck = command.getByte(0);
                
                switch (keyCheck) {
                    case 0:
                        condition = GameFlags.isPressed(GameFlags.confirm);
                        break;
                    case 1:
                        condition = GameFlags.isPressed(GameFlags.cancel);
                        break;
                    case 2:
                        condition = GameFlags.isPressed(GameFlags.select);
                        break;
                    case 3:
                        condition = GameFlags.isPressed(GameFlags.left);
                        break;
                    case 4:
                        condition = GameFlags.isPressed(GameFlags.right);
                        break;
                    case 5:
                        condition = GameFlags.isPressed(GameFlags.up);
                        break;
                    case 6:
                        condition = GameFlags.isPressed(GameFlags.down);
                        break;
                    case 7:
                        condition = GameFlags.isPressed(GameFlags.NUM1);
                        break;
                    case 8:
                        condition = GameFlags.isPressed(GameFlags.upAlt);
                        break;
                    case 9:
                        condition = GameFlags.isPressed(GameFlags.NUM3);
                        break;
                    case 10:
                        condition = GameFlags.isPressed(GameFlags.leftAlt);
                        break;
                    case 11:
                        condition = GameFlags.isPressed(GameFlags.ok);
                        break;
                    case 12:
                        condition = GameFlags.isPressed(GameFlags.rightAlt);
                        break;
                    case 13:
                        condition = GameFlags.isPressed(GameFlags.NUM7);
                        break;
                    case 14:
                        condition = GameFlags.isPressed(GameFlags.downAlt);
                        break;
                    case 15:
                        condition = GameFlags.isPressed(GameFlags.NUM9);
                        break;
                    case 16:
                        condition = GameFlags.isPressed(GameFlags.NUM0);
                        break;
                    case 17:
                        condition = GameFlags.isPressed(GameFlags.STAR);
                        break;
                    case 18:
                        condition = GameFlags.isPressed(GameFlags.POUND);
                        break;
                    case 19:
                        condition = false;
                        break;
                    case 20: // 组合标志
                        // Codes 20 to 24 pass the bitwise OR of two flags to isPressed in one
                        // call.
                        condition = GameFlags.isPressed(GameFlags.leftAlt | GameFlags.left);
                        break;
                    case 21:
                        condition = GameFlags.isPressed(GameFlags.rightAlt | GameFlags.right);
                        break;
                    case 22:
                        condition = GameFlags.isPressed(GameFlags.upAlt | GameFlags.up);
                        break;
                    case 23:
                        condition = GameFlags.isPressed(GameFlags.downAlt | GameFlags.down);
                        break;
                    case 24:
                        condition = GameFlags.isPressed(GameFlags.ok | GameFlags.select);
                        break;
                    default:

                }
                break;
                
            case 0xCB:    // 恒为真
                condition = true;
                break;
                
            case 0xCC:    // 精灵属性判断
                // 查找指定精灵
                Mover sprite = SpiritManager.findSprite(command.getInt(0));
                if (sprite == null) break;
                
                // 获取精灵属性值
                int attribValue = sprite.getStat(
                    command.getByte(1),
                    command.getByte(2) != 0
                );
                
                // The value is the int in argument 4, compared with the sprite's stat using the
                // operator in argument 3. The codes are the same as for the system variable check.
                int checkValue = command.getInt(4);
                switch (command.getByte(3)) {
                    case 0:  // 等于
                        condition = attribValue == checkValue;
                        break;
                    case 1:  // 大于
                        condition = attribValue > checkValue;
                        break;
                    case 2:  // 小于
                        condition = attribValue < checkValue;
                        break;
                    case 3:  // 不等于
                        condition = attribValue != checkValue;
                        break;
                    case 4:  // 大于等于
                        condition = attribValue >= checkValue;
                        break;
                    case 5:  // 小于等于
                        condition = attribValue <= checkValue;
                        break;
                    default:

                }
                break;
                
            case 0xCD:    // 事件属性判断
                // These arguments come from layer.getCurrentCommand(), not from the command
                // parameter: argument 0 is the target event id, argument 1 picks switch 0 to 2,
                // and argument 2 is the expected byte. A missing target or any other switch index
                // leaves the condition false.
                SpriteLayer targetEvent = SpriteLayer.findById(
                    layer.getCurrentCommand().getInt(0)
                );
                if (targetEvent == null) break;
                
                switch (layer.getCurrentCommand().getByte(1)) {
                    case 0:
                        condition = layer.getCurrentCommand().getByte(2) == targetEvent.switch0;
                        break;
                    case 1:
                        condition = layer.getCurrentCommand().getByte(2) == targetEvent.switch1;
                        break;
                    case 2:
                        condition = layer.getCurrentCommand().getByte(2) == targetEvent.switch2;
                        break;
                    default:

                }
                break;
                
            case 0xCE:    // 事件属性判断 - 当前事件
                // Same comparison as the case above, but against the running layer's own switches:
                // argument 0 picks the switch and argument 1 is the expected value.
                switch (layer.getCurrentCommand().getByte(0)) {
                    case 0:
                        condition = layer.getCurrentCommand().getByte(1) == layer.switch0;
                        break;
                    case 1:
                        condition = layer.getCurrentCommand().getByte(1) == layer.switch1;
                        break;
                    case 2:
                        condition = layer.getCurrentCommand().getByte(1) == layer.switch2;
                        break;
                    default:

                }
                break;
        }
        
        // 如果是事件检查且条件不满足，跳转
        if (isEventCheck && !condition) {
            // A failed condition skips ahead by the offset stored in the command's last argument,
            // and the caller then advances one more step. For example, commandIndex 5 with offset 3
            // becomes 8 here and 9 after advanceEventIndex.
            layer.commandIndex += command.getShort(command.values.length - 1);
            return 1;  // 继续执行下一条指令
        }
        
        // Without isEventCheck, a false condition returns 0 and commandIndex is left unchanged.
        return condition ? 1 : 0;
    }
    
    // 更新事件管理器（每帧调用）
    public final void update() {
        // 更新任务管理器
        TaskManager.refresh();
        
        // 如果有对话框打开，更新对话框
        if (dialogManager.visible) {
            // TaskManager.refresh has already run, but while the dialog is visible, waits, events
            // and input handling are all skipped for this update.
            dialogManager.advance();
            return;
        }
        
        // 处理等待计数器
        if (waitTicks > 0) {
            // With waitTicks at 3, the next three updates only count down to 0, and events resume
            // on the fourth.
            waitTicks--;
            return;
        }
        
        // 检查是否在等待场景加载
        if (Config.world.loadPending) {
            // Once opcode 705 is run, events stay paused until Config.worldUpdated becomes true
            // elsewhere. Only then is loadPending cleared.
            if (!Config.worldUpdated) {
                return;
            }
            Config.world.loadPending = false;
        }
        
        // 处理等待精灵移动的状态
        if (waitingSpiritMove) {
            // Opcode 1000 sets route.loop, so the wait lasts until something else clears it. If
            // the sprite has gone, the wait is dropped and a line is logged rather than blocking
            // forever.
            Mover sprite = SpiritManager.findSprite(pendingSpiritId);
            if (sprite != null) {
                if (sprite.getAnimator().route.loop) {
                    return;
                }
            } else {
                System.out.println("EventManager.update(执行等待精灵移动 路线完毕 指令时  没有获取到精灵id为：)" + pendingSpiritId);
            }
            // The id and the flag are reset together so that the next update skips this check and
            // moves on to the later stages.
            pendingSpiritId = -25961;
            waitingSpiritMove = false;
        }
        
        // 处理等待精灵状态播放完成
        if (waitingSpiritState) {
            // Blocks until the sprite's player reports its animation finished. A missing sprite
            // ends the wait the same way as the move wait.
            Mover sprite = SpiritManager.findSprite(spiritIdState);
            if (sprite != null) {
                if (!sprite.player.isFinished()) {
                    return;
                }
            } else {
                System.out.println("EventManager.update(执行等待精灵状态播放完毕  指令时  没有获取到精灵id为：)" + spiritIdState);
            }
            spiritIdState = -25961;
            waitingSpiritState = false;
        }
        
        //执行等待精灵寻路完毕
        if (waitingSpiritSearch) {
            // Opcode 5002 sets moving when it starts a path, so this holds events back until the
            // sprite reaches the end of its track or disappears.
            Mover sprite = SpiritManager.findSprite(spiritIdSearch);
            if (sprite != null) {
                if (sprite.moving) {
                    return;
                }
            } else {
                System.out.println("EventManager.update(执行等待精灵寻路完毕  指令时  没有获取到精灵id为：)" + spiritIdSearch);
            }
            spiritIdSearch = -25961;
            waitingSpiritSearch = false;
        }
        
        // 运行公共事件
        runEvents(commonEvents);
        
        // 检查是否有活动事件
        int activeCount = activeEvents.size();
        if (activeCount < 1) {
            // 如果没有活动事件，注册类型为2的事件
            registerLoopingEvents();
            // When no looping event could be queued either, the scene handler gets its input and
            // the update ends without running any queue.
            int queuedCount = activeEvents.size();
            if (queuedCount < 1) {
                // 仍然没有事件，更新场景处理器
                if (Mover.focus != null && GameManager.getMode() == 0) {
                    // Input goes to the focused mover only in mode 0. Opcode 711 can change that
                    // mode.
                    Mover.focus.handleInput();
                }
                return;
            }
        }
        
        // 检查是否需要更新场景处理器
        int eventCount = activeEvents.size();
        // For example, a queue holding one type 2 event while no dialog was left open lets input
        // through. Once a triggered type 0 event joins the queue, input is blocked until that
        // event clears.
        boolean shouldProcess = false;
        
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)activeEvents.elementAt(i);
            // The scene handler runs only if some type 2 event is queued and no dialog was open
            // after the last command. Any triggered event of another type blocks it in the second
            // loop.
            if (event.getType() == 2 && !dialogWaiting) {
                shouldProcess = true;
                break;
            }
        }
        
        // This second pass runs after the first and can only turn shouldProcess back to false,
        // never on.
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)activeEvents.elementAt(i);
            if (event.getType() != 2 && event.triggered) {
                shouldProcess = false;
                break;
            }
        }
        
        // 更新场景处理器
        if (shouldProcess && Mover.focus != null && GameManager.getMode() == 0) {
            Mover.focus.handleInput();
        }
        
        // 运行所有活动事件
        runEvents(activeEvents);
    }
    
    // 运行事件列表
    private void runEvents(Vector eventList) {
        // Runs each listed event until a command yields, waits or finishes. A chain of commands
        // that return 1 runs completely in a single call. Events cleared from activeEvents are
        // handled by stepping the index back, which applies only when eventList is activeEvents
        // itself.
        for (int i = 0; i < eventList.size(); i++) {
            SpriteLayer event = (SpriteLayer)eventList.elementAt(i);
            boolean needClear = false;
            
            // 如果事件被锁定
            if (event.waiting) {
                // 查找锁定它的事件
                SpriteLayer lockingEvent = SpriteLayer.findById(event.awaitedId);
                // If the awaited event cannot be found, the waiting flag stays set but the event
                // still runs its commands this time.
                if (lockingEvent != null) {
                    // 如果锁定事件仍在运行
                    if (lockingEvent.awaited) {
                        // The awaited flag stays true until clearEvent resets it on the awaited
                        // event, so the waiter is skipped on every pass until then.
                        continue;
                    }
                    // 锁定事件已结束，解除锁定
                    event.waiting = false;
                }
                
                // 事件已执行完所有指令且所等待的事件已结束时需要清理
                SpriteLayer lockedBy = SpriteLayer.findById(event.awaitedId);
                // Example: an event with 3 commands whose last is a wait has its index bumped to 3
                // by result 4. It then has nothing left to run, and it is cleared once its target
                // has finished.
                if (event.commandIndex >= event.getCommandCount() && 
                    lockedBy != null && !lockedBy.awaited) {
                    needClear = true;
                }
            }
            
            // 执行事件指令
            int result = 10;  // 10：本轮结束，11：事件完成
            // When commandIndex is already at or past the count, the loop does not run and result
            // stays 10, so the event is left in place.
            while (event.commandIndex < event.getCommandCount()) {
                switch (this.runEventCommand(event)) {
                    case 1:  // 成功
                        // -1 means more commands remain, and continue runs the next one in the
                        // same call without recording dialogWaiting.
                        result = advanceEventIndex(event);
                        if (result == -1) continue;
                        break;
                        
                    case 2:  // 暂停
                        // Result 2 stops without advancing. Opcode 700 uses it after resetEvents
                        // has already set the index back to 0 and emptied the queue.
                        result = 10;
                        break;
                        
                    case 3:  // 等待
                        // Result 3 moves past the command and always ends this event's turn. If
                        // that was its last command, advanceEventIndex's 10 or 11 is kept, so a
                        // finished event is still cleared.
                        result = advanceEventIndex(event);
                        if (result == -1) {
                            result = 10;
                            break;
                        }
                        break;
                        
                    case 4:  // 等待其他事件
                        // The index moves past the wait command and runEvents returns at once, so
                        // events later in this list do not run until the next update.
                        event.commandIndex++;
                        result = 4;
                        break;
                        
                    case 5:  // 完成
                        // Result 11 leads to clearEvent below, which resets the index and removes
                        // the event from the queue.
                        result = 11;
                        break;
                        
                    default:
                        System.out.println("EventManager.setIfEventOrd(event.ordIndex=====)" + event.commandIndex);
                        // The index is advanced here, so the command after it is read on the
                        // next pass.
                        if ((result = advanceEventIndex(event)) != -1) break;
                        continue;
                }
                
                // This is recorded for every outcome that leaves the loop, including result 4 just
                // before the early return.
                this.dialogWaiting = this.dialogManager.visible;  // 记录对话框等待状态
                
                if (result == 4) {
                    return;  // 直接返回
                }
                
                // 只有继续执行的结果才进入下一轮
                break;
            }
            
            // 如果事件标记为完成或需要清理，清理事件
            if (result == 11 || needClear == true) {
                // Commands 2001 and 2002, a null current command, or running off the end of a
                // non-looping event all end here.
                clearEvent(event);
                // the next event has moved into this index
                if (!eventList.contains(event)) i--;
            }
        }
    }
    
    // 清理事件
    private static void clearEvent(SpriteLayer event) {
        // Resetting commandIndex lets the event start from its first command the next time it is
        // registered.
        event.commandIndex = 0;
        
        // 根据事件类型重置标志
        if (event.getType() == 1) {
            // Type 1 events are re-armed at once, so a later click can trigger them again.
            event.triggered = false;
        } else if (event.getType() == 0) {
            // Type 0 keeps triggered set; clearing running lets triggerTouchEvent re-arm it once
            // the mover no longer overlaps. Types 2 and 3 keep triggered set, so the scans that
            // require !triggered skip them afterwards.
            event.running = false;
        }
        
        // Clearing awaited releases any event that is waiting on this one.
        event.awaited = false;
        // Removing an event that is not queued changes nothing, so clearing the same event twice
        // is harmless to the queue.
        activeEvents.removeElement(event);
        System.out.println("EventManager.update(清理事件成功 id为：)" + event.eventId);
    }
    
    // 清理所有公共事件
    public final void clearCommonEvents() {
        // Each common event is reset to command 0 and dropped from activeEvents, but it stays in
        // commonEvents, so update keeps running it from the start.
        for (int i = 0; i < commonEvents.size(); i++) {
            SpriteLayer event = (SpriteLayer)commonEvents.elementAt(i);
            clearEvent(event);
        }
    }
    
    // 推进事件索引
    private static int advanceEventIndex(SpriteLayer event) {
        // Returns -1 while commands remain, 10 when a type 2 event wraps to 0, and 11 when any
        // other event runs past its last command.
        event.commandIndex++;
        if (event.commandIndex < event.getCommandCount()) {
            return -1;  // 继续执行
        }
        
        // 类型为2的事件重置索引
        if (event.getType() == 2) {
            // A type 2 event with 4 commands at index 3 moves to 4, is reset to 0 and returns 10,
            // so it never finishes through this path.
            event.commandIndex = 0;
            return 10;  // 暂停
        }
        
        return 11;  // 完成
    }
    
    // 触发碰撞事件
    public final boolean triggerTouchEvent(int x1, int y1, int x2, int y2, Mover player) {
        // A visible overlay sprite blocks every touch trigger.
        if (SpiritManager.overlaySprite != null && SpiritManager.overlaySprite.visible) {
            return false;
        }
        
        // 检查所有碰撞类型事件
        Vector events = GlobalEvents.events;
        int eventCount = events.size();
        
        // Only the first colliding, untriggered type 0 event is registered; a colliding event that
        // is already triggered is passed over and scanning goes on.
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)events.elementAt(i);
            
            // 只处理碰撞类型事件
            if (event.getType() == 0) {
                // The first touch event that collides and is not yet triggered is registered, and
                // scanning stops. One trigger fires per call.
                if (event.collides(x1, y1, x2, y2, false)) {
                    // 如果事件未激活，则激活它
                    if (!event.triggered) {
                        // The result is true even if registerEvent rejected the event because of
                        // its condition. Trace: stepping on sets triggered and running; clearEvent
                        // later drops running; while still overlapping nothing happens; after
                        // leaving, triggered is reset, and the next touch fires again.
                        registerEvent(event);
                        return true;
                    }
                } 
                // 如果事件不可见，则禁用它
                else if (!event.running) {
                    // Without this reset a type 0 event would fire only once, because the branch
                    // above ignores events that are still triggered.
                    event.triggered = false;
                }
            }
        }
        
        // 检查精灵关联的碰撞事件
        Vector sprites = SpiritManager.sprites;
        int spriteCount = sprites.size();
        
        // Sprite-attached events are scanned only after no global touch event fired.
        for (int i = 0; i < spriteCount; i++) {
            Mover sprite = (Mover)sprites.elementAt(i);
            
            // 跳过玩家本身
            if (sprite.spriteId == player.spriteId) continue;
            
            // 检查精灵的碰撞层
            SpriteLayer spriteEvent = sprite.layer;
            // Sprite-attached events are skipped for the player's own sprite and for sprites whose
            // animator marks them removed from view.
            if (spriteEvent != null && 
                sprite.spriteId != player.spriteId && 
                spriteEvent.getType() == 0 && 
                !sprite.animator.removed) {
                
                // Sprite layers are tested with the last collides argument true, and global events
                // with false.
                if (spriteEvent.collides(x1, y1, x2, y2, true)) {
                    if (!spriteEvent.triggered) {
                        registerEvent(spriteEvent);
                        return true;
                    }
                } else if (!spriteEvent.running) {
                    spriteEvent.triggered = false;
                }
            }
        }
        
        return false;
    }
    
    // 触发点击事件
    public final boolean triggerClickEvent(int x1, int y1, int x2, int y2, Mover player) {
        // The same overlay check as for touch triggers.
        if (SpiritManager.overlaySprite != null && SpiritManager.overlaySprite.visible) {
            return false;
        }
        
        // 检查所有点击类型事件
        Vector events = GlobalEvents.events;
        int eventCount = events.size();
        
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)events.elementAt(i);
            
            // 只处理点击类型事件
            if (event.getType() == 1 && 
                event.collides(x1, y1, x2, y2, false) && 
                !event.triggered) {
                // Click events have no re-arm branch. Their triggered flag is reset only by
                // clearEvent, so a type 1 event fires again only after it has finished.
                registerEvent(event);
                return true;
            }
        }
        
        // 检查精灵关联的点击事件
        Vector sprites = SpiritManager.sprites;
        int spriteCount = sprites.size();
        
        for (int i = 0; i < spriteCount; i++) {
            Mover sprite = (Mover)sprites.elementAt(i);
            
            if (sprite.layer != null && 
                sprite.spriteId != player.spriteId && 
                sprite.layer.getType() == 1 && 
                !sprite.animator.removed && 
                sprite.layer.collides(x1, y1, x2, y2, true) && 
                !sprite.layer.triggered) {
                
                // As with touch triggers, true is returned whether or not the condition let the
                // event into the queue.
                registerEvent(sprite.layer);
                return true;
            }
        }
        
        return false;
    }
    
    // 注册类型为2的事件
    private void registerLoopingEvents() {
        // 检查全局事件
        Vector events = GlobalEvents.events;
        // Every matching type 2 event is offered to registerEvent in one call, not just the first.
        int eventCount = events.size();
        
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)events.elementAt(i);
            if (event.getType() == 2 && !event.triggered) {
                registerEvent(event);
            }
        }
        
        // 检查精灵关联的事件
        Vector sprites = SpiritManager.sprites;
        int spriteCount = sprites.size();
        
        for (int i = 0; i < spriteCount; i++) {
            Mover sprite = (Mover)sprites.elementAt(i);
            if (sprite.layer != null && 
                sprite.layer.getType() == 2 && 
                !sprite.layer.triggered) {
                // Each sprite with a type 2 layer that is not yet triggered is also offered, so
                // global and sprite-attached loops can start on the same update.
                registerEvent(sprite.layer);
            }
        }
    }
    
    // 注册类型为3的事件
    public final void runTriggerEvents() {
        // 检查全局事件
        Vector events = GlobalEvents.events;
        // The same scan as for looping events but for type 3, so callers choose when type 3 events
        // are checked.
        int eventCount = events.size();
        
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)events.elementAt(i);
            if (event.getType() == 3 && !event.triggered) {
                registerEvent(event);
            }
        }
        
        // 检查精灵关联的事件
        Vector sprites = SpiritManager.sprites;
        int spriteCount = sprites.size();
        
        for (int i = 0; i < spriteCount; i++) {
            Mover sprite = (Mover)sprites.elementAt(i);
            if (sprite.layer != null && 
                sprite.layer.getType() == 3 && 
                !sprite.layer.triggered) {
                registerEvent(sprite.layer);
            }
        }
    }
    
    // 重置事件系统
    private void resetEvents() {
        // Only the queue, the dialog and each event's wait link and index are reset. triggered,
        // running, the switches and commonEvents are left as they are.
        activeEvents.removeAllElements();
        dialogManager.visible = false;
        
        int eventCount = allEvents.size();
        for (int i = 0; i < eventCount; i++) {
            SpriteLayer event = (SpriteLayer)allEvents.elementAt(i);
            event.waiting = false;
            // The awaited flag and the id are cleared on every event, so no event can stay blocked
            // on a wait from before the reset.
            event.awaitedId = 0;
            event.awaited = false;
            event.commandIndex = 0;
        }
    }
    
    // 执行事件指令
    private int runEventCommand(SpriteLayer event) {
        // A null current command counts as finished, and runEvents clears the event.
        if (event.getCurrentCommand() == null) {
            return 5;
        }
        
        // 处理条件指令
        if (event.getCurrentCommand().typeId >= 200 && 
            event.getCurrentCommand().typeId <= 299) {
            // Because isEventCheck is true this always returns 1. Any typeId from 200 to 299 that
            // evaluateCondition does not handle leaves the condition false and so takes the skip
            // offset.
            return evaluateCondition(event, event.getCurrentCommand(), true);
        }
        
        switch (event.getCurrentCommand().typeId) {
            case 0:  // 等待
                // The count comes from argument 0 and is only consumed by update. Returning 3
                // moves past this command and yields at once.
                waitTicks = event.getCurrentCommand().getInt(0);
                return 3;
                
            case 7:  // 设置系统变量
                // The variable index is a byte and must be 0..199. The operand is the int in
                // argument 2.
                short varIndex = event.getCurrentCommand().getByte(0);
                
                // For example, variable 5 holding 10 with operation 3 and operand 4 becomes 40.
                // Operations 4 and 5 throw ArithmeticException for an operand of 0. Any other code
                // leaves the variable unchanged.
                switch (event.getCurrentCommand().getByte(1)) {
                    case 0:  // 赋值
                        systemIntValues[varIndex] = event.getCurrentCommand().getInt(2);
                        break;
                        
                    case 1:  // 加
                        systemIntValues[varIndex] += event.getCurrentCommand().getInt(2);
                        break;
                        
                    case 2:  // 减
                        systemIntValues[varIndex] -= event.getCurrentCommand().getInt(2);
                        break;
                        
                    case 3:  // 乘
                        systemIntValues[varIndex] *= event.getCurrentCommand().getInt(2);
                        break;
                        
                    case 4:  // 除
                        systemIntValues[varIndex] /= event.getCurrentCommand().getInt(2);
                        break;
                        
                    case 5:  // 模
                        systemIntValues[varIndex] %= event.getCurrentCommand().getInt(2);
                        break;
                        
                }
                return 1;
                
            case 8:  // 调用事件
                SpriteLayer eventToActivate = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (eventToActivate != null) {
                    // The called event goes to the front of the queue. Unlike registerEvent, this
                    // runs no condition check, sets no flags and skips no duplicates.
                    activeEvents.insertElementAt(eventToActivate, 0);
                } else {
                    System.out.println("EventManager.runEventOrd(调用某个事件指令时    没有找到 id为：)[" + 
                                      event.getCurrentCommand().getInt(0) + "]的事件");
                }
                return 1;
                
            case 9:  // 等待事件完成
                SpriteLayer eventToWait = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (eventToWait != null) {
                    // The wait is linked both ways: the waiter records the target id, and the
                    // target's awaited flag is what runEvents checks each time.
                    event.waiting = true;
                    // awaitedId holds the id of the event being waited for, and the target's
                    // awaited flag marks it as running until clearEvent resets it.
                    event.awaitedId = eventToWait.eventId;
                    eventToWait.awaited = true;
                } else {
                    System.out.println("EventManager.runEventOrd(等待某个事件结束指令时    没有找到 id为：)[" + 
                                      event.getCurrentCommand().getInt(0) + "]的事件");
                }
                // Returns 4 even when the target is missing. In that case waiting stays false, so
                // the event goes on with its next command on the next update.
                return 4;
                
            case 10:  // 设置某个事件的独立开关
                SpriteLayer eventToSet = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (eventToSet != null) {
                    // Argument 1 picks switch 0, 1 or 2, and argument 2 is the new value. Any
                    // other index changes nothing.
                    switch (event.getCurrentCommand().getByte(1)) {
                        case 0:
                            eventToSet.switch0 = event.getCurrentCommand().getByte(2);
                            break;
                            
                        case 1:
                            eventToSet.switch1 = event.getCurrentCommand().getByte(2);
                            break;
                            
                        case 2:
                            eventToSet.switch2 = event.getCurrentCommand().getByte(2);
                            break;
                            
                    }
                } else {
                    System.out.println("设置某个事件独立开关时  没找的id为   【" + 
                                      event.getCurrentCommand().getInt(0) + " 】的事件");
                }
                return 1;
                
            case 11:  // 设置当前事件的独立开关
                // The same switch selection as opcode 10 but on the running event, with the index
                // in argument 0 and the value in argument 1.
                switch (event.getCurrentCommand().getByte(0)) {
                    case 0:
                        event.switch0 = event.getCurrentCommand().getByte(1);
                        break;
                        
                    case 1:
                        event.switch1 = event.getCurrentCommand().getByte(1);
                        break;
                        
                    case 2:
                        event.switch2 = event.getCurrentCommand().getByte(1);
                        break;
                        
                }
                return 1;
                
            case 12:  // 添加公共事件
                SpriteLayer commonEvent = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (commonEvent != null) {
                    // No duplicate check is made, so adding an event twice makes update run it
                    // twice on each call.
                    commonEvents.addElement(commonEvent);
                } else {
                    System.out.println("EventManager.runEventOrd(添加某个事件到公共运行器中 时 没有找到 id为：[" + 
                                      event.getCurrentCommand().getInt(0) + "]的事件");
                }
                return 1;
                
            case 13:  // 移除公共事件
                SpriteLayer commonEventToRemove = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (commonEventToRemove != null) {
                    // removeElement drops only the first occurrence of the event.
                    commonEvents.removeElement(commonEventToRemove);
                } else {
                    System.out.println("EventManager.runEventOrd(删除公共运行器中某个事件 时 没有找到 id为：[" + 
                                      event.getCurrentCommand().getInt(0) + "]的事件");
                }
                return 1;
                
            case 14:  // 清理公共事件
                // Common events are reset and taken out of activeEvents but stay registered as
                // common events.
                clearCommonEvents();
                return 1;
                
            case 500:  // 显示消息
                // The string comes from argument 0 and the remaining values are fixed. Returning 3
                // advances past the command, and update then gives each call to the dialog until
                // it is hidden.
                dialogManager.setup(
                    event.getCurrentCommand().getString(0),
                    (byte)0,
                    (byte)-1,
                    (byte)0,
                    0,
                    (byte)0,
                    null,
                    null
                );
                // The anchor is applied after show, so it takes effect on the message that was just
                // opened.
                dialogManager.setAnchor(event.getCurrentCommand().getByte(1));
                // Visibility is set here by the event manager, not by setup.
                dialogManager.visible = true;
                return 3;
                
            case 501:
                // Argument 0 supplies the text, and arguments 1 and 2 fill the third and fourth
                // setup values, which the plain message fixes.
                dialogManager.setup(
                    event.getCurrentCommand().getString(0),
                    (byte)3,
                    event.getCurrentCommand().getByte(1),
                    event.getCurrentCommand().getByte(2),
                    0,
                    (byte)0,
                    null,
                    null
                );
                dialogManager.visible = true;
                return 3;
                
            case 502:
                // The int in argument 1 becomes the fifth setup value. The rest matches the plain
                // message except for the mode byte.
                dialogManager.setup(
                    event.getCurrentCommand().getString(0),
                    (byte)4,
                    (byte)-1,
                    (byte)0,
                    event.getCurrentCommand().getInt(1),
                    (byte)0,
                    null,
                    null
                );
                dialogManager.visible = true;
                return 3;
                
            case 503:
                // No text is passed. Argument 0 becomes the fifth setup value and argument 1 the
                // sixth.
                dialogManager.setup(
                    "",
                    (byte)5,
                    (byte)-1,
                    (byte)0,
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getByte(1),
                    null,
                    null
                );
                dialogManager.visible = true;
                return 3;
                
            case 504:
                dialogManager.setup(
                    event.getCurrentCommand().getString(0),
                    (byte)2,
                    (byte)-1,
                    (byte)0,
                    0,
                    (byte)0,
                    null,
                    null
                );
                dialogManager.visible = true;
                return 3;
                
            case 505:  // 自动对话开关
                // A byte of 0 shows the dialog window, and any other value leaves only its text.
                if (event.getCurrentCommand().getByte(0) == 0) {
                    dialogManager.windowShown = true;
                } else {
                    dialogManager.windowShown = false;
                }
                return 1;
                
            case 506:  // 显示窗口对话
                // The window bounds are taken from arguments 1 to 4 and applied before setup, so
                // the dialog opened next uses them.
                dialogManager.setBounds(
                    event.getCurrentCommand().getInt(1),
                    event.getCurrentCommand().getInt(2),
                    event.getCurrentCommand().getInt(3),
                    event.getCurrentCommand().getInt(4)
                );
                dialogManager.setup(
                    event.getCurrentCommand().getString(0),
                    (byte)6,
                    (byte)-1,
                    (byte)0,
                    0,
                    (byte)0,
                    null,
                    null
                );
                dialogManager.visible = true;
                return 3;
                
            case 507:  // 设置对话偏移
                // Only the two slide parameters change. No dialog opens, so the event continues in
                // the same call.
                dialogManager.setSlideParams(
                    event.getCurrentCommand().getByte(0),
                    event.getCurrentCommand().getByte(1)
                );
                return 1;
                
            case 508:  // 设置对话窗口图片
                // Argument 0 and argument 1 are both strings handed to the static loader, and the
                // event continues at once.
                DialogManager.loadWindowImage(
                    event.getCurrentCommand().getString(0),
                    event.getCurrentCommand().getString(1)
                );
                return 1;
                
            case 509:  // 显示数字
                if (numberImage == null) {
                    try {
                        // The image is loaded only once. If loading throws, the stack trace is
                        // printed, numberImage stays null, and showingNumber is still turned on.
                        numberImage = Image.createImage("/engine/systemimg/numXXX.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showingNumber = true;
                // numberVariable chooses which system variable draw shows. It must be below 200.
                numberVariable = event.getCurrentCommand().getByte(0);
                // The screen position comes from the short values in arguments 1 and 2. Each draw
                // call reads the variable's current value, so later changes show without another
                // 509.
                numberX = event.getCurrentCommand().getShort(1);
                numberY = event.getCurrentCommand().getShort(2);
                return 1;
                
            case 510:  // 隐藏数字
                showingNumber = false;
                return 1;
                
            case 511:
                return 1;
                
            case 512:
                return 1;
                
            case 513:  // 显示开关
                // Only a byte of 1 blacks out the scene behind the dialog.
                if (event.getCurrentCommand().getByte(0) == 1) {
                    DialogManager.clearBackground = true;
                } else {
                    DialogManager.clearBackground = false;
                }
                return 1;
                
            case 514:
                // targetIndex must be set before setup, which receives the two strings in
                // arguments 1 and 2.
                dialogManager.targetIndex = event.getCurrentCommand().getByte(0);
                dialogManager.setup(
                    "",
                    (byte)9,
                    (byte)-1,
                    (byte)0,
                    0,
                    (byte)0,
                    event.getCurrentCommand().getString(1),
                    event.getCurrentCommand().getString(2)
                );
                dialogManager.visible = true;
                return 3;
                
            case 700:  // 切换地图
                // Config.levelId must parse as an integer here or parseInt throws
                // NumberFormatException. The gated path applies only on level 61 with system
                // variable 0 equal to 16.
                if (PlayerData.enabled && 
                    Integer.parseInt(Config.levelId) == 61 &&
                    systemIntValues[0] == 16) {
                    
                    // Until charge point 6 (the story gate the prompt sells) is bought, the purchase
                    // prompt is shown, the map does not change, and the event carries on.
                    if (PlayerData.values[6] == 0) {
                        MessageBox.show(6, 1, 6, 6, (byte)13);
                        return 1;
                    }
                    
                    // 设置传送参数并切换界面
                    Config.levelId = event.getCurrentCommand().getString(0);
                    // Tile coordinates are multiplied by 16: argument 2 is the column and argument
                    // 1 the row, so column 5 becomes startX 80.
                    Config.startX = event.getCurrentCommand().getInt(2) << 4;  // 坐标转换
                    Config.startY = event.getCurrentCommand().getInt(1) << 4;  // 坐标转换
                    Config.startDirection = event.getCurrentCommand().getByte(3);
                    
                    // The tip screen is shown before the queue is reset, so the reset happens in
                    // the same command.
                    gameEngine.showTipScreen(2);
                    // Clearing the queue and resetting every event's wait, wait id, awaited flag and
                    // index keeps events from the old map from running on the new one.
                    resetEvents();
                } else {
                    // 普通传送
                    Config.levelId = event.getCurrentCommand().getString(0);
                    Config.startX = event.getCurrentCommand().getInt(2) << 4;  
                    Config.startY = event.getCurrentCommand().getInt(1) << 4; 
                    Config.startDirection = event.getCurrentCommand().getByte(3);
                    
                    gameEngine.showTipScreen(2);
                    resetEvents();
                }
                // Returning 2 keeps the index where resetEvents put it and stops this event's turn
                // without advancing.
                return 2;
                
            case 701:  // 显示菜单
                // Argument 0 picks the menu, and the event carries on in the same call.
                MenuScene.open(event.getCurrentCommand().getByte(0), false);
                return 1;
                
            case 702:
                // Arguments 0 and 1 are passed unchanged to the world's layer state setter.
                Config.world.setLayerState(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getInt(1)
                );
                return 1;
                
            case 703:
                Config.world.findLayer(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 704:  // 隐藏图层
                // The layer id comes from argument 0. The event continues without yielding.
                Config.world.hideLayer(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 705:  // 等待加载完成
                Config.world.loadPending = true;
                // This pauses event processing until Config.worldUpdated is set true elsewhere. See
                // the check in update.
                Config.worldUpdated = false;
                return 3;
                
            case 706:  // 刷新图层
                // All layers are refreshed in one call, and the event continues.
                Config.world.refreshLayers();
                return 1;
                
            case 707: {  // 显示地图图块
                // Any byte other than 1 means show.
                boolean show = (event.getCurrentCommand().getByte(0) != 1);
                int fromCol = event.getCurrentCommand().getInt(1);
                int toCol = event.getCurrentCommand().getInt(2);
                int fromRow = event.getCurrentCommand().getInt(3);
                int toRow = event.getCurrentCommand().getInt(4);
                byte tile = event.getCurrentCommand().getByte(5);
                TileMap.show(show, fromCol, toCol, fromRow, toRow, tile);
                return 1;
            }
            case 708: {  // 隐藏地图图块
                // Any byte other than 0 sets the hide flag. Unlike opcode 707, the tile layer is
                // refreshed straight after.
                boolean hide = (event.getCurrentCommand().getByte(0) != 0);
                int fromCol = event.getCurrentCommand().getInt(1);
                int toCol = event.getCurrentCommand().getInt(2);
                int fromRow = event.getCurrentCommand().getInt(3);
                int toRow = event.getCurrentCommand().getInt(4);
                byte tile = event.getCurrentCommand().getByte(5);
                TileMap.hide(hide, fromCol, toCol, fromRow, toRow, tile);
                // World layer 1 must exist and be a TileMap, or the cast or the refresh call
                // throws.
                TileMap tileMap = (TileMap)Config.world.getLayer((byte)1);
                tileMap.refresh();
                return 1;
            }
            case 709:  // 地图界面开关
                // Opcodes 709 and 710 set the same switch, but 709 lets the event continue at once
                // while 710 yields until the next update.
                GameManager.uiSwitch = event.getCurrentCommand().getByte(0) == 0 ? 0 : 1;
                return 1;
                
            case 710:  // 菜单界面开关
                GameManager.uiSwitch = event.getCurrentCommand().getByte(0) == 0 ? 0 : 1;
                return 3;
                
            case 711:  // 模式开关
                // The mode is read by update, which passes input to the focused mover only when it
                // is 0.
                GameManager.mode = event.getCurrentCommand().getByte(0);
                return 3;
                
            case 712: {  // 设置地图全局格子
                // The null check only skips an absent layer 1. The tile write itself is a static
                // call with the column, row and tile from arguments 0 to 2.
                TileMap tileLayer = (TileMap)Config.world.getLayer((byte)1);
                if (tileLayer != null) {
                    TileMap.setTile(
                        event.getCurrentCommand().getInt(0),
                        event.getCurrentCommand().getInt(1),
                        event.getCurrentCommand().getByte(2)
                    );
                }
                return 1;
            }
            case 713: {  // 设置地图格子数据
                // The layer is looked up by the byte id in argument 0 and must have type 1. Any
                // other type only logs a message.
                TileMap tile = (TileMap)Config.world.findLayer(
                    event.getCurrentCommand().getByte(0)
                );
                if (tile != null) {
                    if (tile.type == 1) {
                        TileMap.setTileAt(
                            event.getCurrentCommand().getInt(1),
                            event.getCurrentCommand().getInt(2),
                            event.getCurrentCommand().getByte(3)
                        );
                    } else {
                        System.out.println("EventManager.runEventOrd(！！！！！！！！！！你输入的   id   不是 格子层)");
                    }
                }
                return 1;
            }
            case 1000:  // 精灵播放帧
                // The command's second value must already be an AnimationFrame object, since it is
                // cast directly rather than read as a number.
                Mover pathSprite = SpiritManager.findSprite(
                    event.getCurrentCommand().getShort(0)
                );
                if (pathSprite != null) {
                    SpiritAnimator animator = pathSprite.getAnimator();
                    AnimationFrame frame = 
                        (AnimationFrame)event.getCurrentCommand().values[1];
                    // Setting loop true here is what an opcode 1001 wait later watches for.
                    animator.route = frame;
                    animator.route.loop = true;
                    animator.route.running = true;
                }
                return 1;
                
            case 1001:  // 等待精灵移动
                waitingSpiritMove = true;
                // The sprite id comes from argument 0. The wait itself is done by update before
                // any event runs again.
                pendingSpiritId = event.getCurrentCommand().getInt(0);
                return 3;
                
            case 1002:  // 移除精灵
                // Removes the sprite whose id is in argument 0, and the event continues.
                SpiritManager.removeSprite(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1004:  // 添加精灵
                // Arguments 0 to 3 are the id, a string and two ints, passed straight through.
                SpiritManager.addSprite(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getString(1),
                    event.getCurrentCommand().getInt(2),
                    event.getCurrentCommand().getInt(3)
                );
                return 1;
                
            case 1005:  // 显示精灵
                SpiritManager.showSprite(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1006:  // 隐藏精灵
                SpiritManager.hideSprite(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1007:  // 设置控制精灵
                SpiritManager.selectSprite(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1008:  // 设置精灵动作
                SpiritManager.setSpriteAction(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getByte(1)
                );
                return 1;
                
            case 1009:  // 设置精灵帧
                SpiritManager.setSpriteFrame(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getByte(1)
                );
                return 1;
                
            case 1010:  // 设置精灵变体
                SpiritManager.setSpriteFlag(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getByte(1)
                );
                return 1;
                
            case 1011:  // 设置精灵位置
                SpiritManager.setSpritePosition(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getInt(1),
                    event.getCurrentCommand().getInt(2)
                );
                return 1;
                
            case 1012:
                // The mirror setting is whatever isZero reports for argument 1.
                SpiritManager.setSpriteMirror(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().isZero(1)
                );
                return 1;
                
            case 1013:  // 设置精灵动画
                SpiritManager.setSpriteAnimation(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getString(1)
                );
                return 1;
                
            case 1014:  // 激活全局事件
                // The global event id comes from argument 0. How activation works is up to
                // GlobalEvents.
                GlobalEvents.activate(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1015:  // 精灵下一动作
                SpiritManager.nextSpriteFrame(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1016:  // 精灵上一动作
                SpiritManager.prevSpriteFrame(
                    event.getCurrentCommand().getInt(0)
                );
                return 1;
                
            case 1017:  // 配置精灵
                // The sprite is found by a linear search of SpiritManager.sprites; a missing
                // sprite makes the command do nothing. Arguments 1 and 2 count as true only when
                // they equal exactly 1.
                int statSpriteId = event.getCurrentCommand().getInt(0);
                boolean toCurrent = event.getCurrentCommand().getInt(1) == 1;
                boolean adding = event.getCurrentCommand().getInt(2) == 1;
                int statIndex = event.getCurrentCommand().getInt(3);
                int statValue = event.getCurrentCommand().getInt(4);
                
                // 查找精灵
                Mover statSprite = null;
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == statSpriteId) {
                        statSprite = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                // 应用配置
                if (statSprite != null) {
                    // The result index, value and both flags go to changeStat unchanged, and the
                    // command yields afterwards.
                    statSprite.changeStat(toCurrent, adding, statIndex, statValue);
                }
                return 3;
                
            case 1018:  // 给精灵装备物品
                int equipSpriteId = event.getCurrentCommand().getInt(0);
                int itemId = event.getCurrentCommand().getInt(1);
                
                // 查找精灵
                Mover equipSprite = null;
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == equipSpriteId) {
                        equipSprite = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                if (equipSprite != null) {
                    // A missing sprite only logs a message. The event continues either way.
                    equipSprite.applyEquipment(itemId);
                } else {
                    System.out.println("EVENT_给精灵装备物品:" + equipSpriteId + "号精灵未找到！");
                }
                return 1;
                
            case 1019:  // 得到精灵属性
                int readSpriteId = event.getCurrentCommand().getInt(0);
                int attributeId = event.getCurrentCommand().getInt(1);
                int resultIndex = event.getCurrentCommand().getInt(2);
                
                // 查找精灵
                Mover readSprite = null;
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == readSpriteId) {
                        readSprite = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                if (readSprite != null) {
                    // Only attributes 0 and 1 pass true as getStat's second argument. All others
                    // pass false.
                    if (attributeId == 0 || attributeId == 1) {
                        // resultIndex must be 0..199, because it indexes systemIntValues directly.
                        systemIntValues[resultIndex] = readSprite.getStat(attributeId, true);
                    } else {
                        systemIntValues[resultIndex] = readSprite.getStat(attributeId, false);
                    }
                    System.out.println("systemIntValues[" + resultIndex + "]" + "=" + systemIntValues[resultIndex]);
                } else {
                    System.out.println("EVENT_得到精灵属性:" + readSpriteId + "号精灵未找到！");
                }
                return 1;
                
            case 1020:  // 设置精灵魔法
                int learnSpriteId = event.getCurrentCommand().getInt(0);
                int spellId = event.getCurrentCommand().getInt(1);
                
                // 查找精灵
                Mover learnSprite = null;
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == learnSpriteId) {
                        learnSprite = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                if (learnSprite != null) {
                    // 放入第一个空位
                    for (int i = 0; i < learnSprite.magicSlots.length; i++) {
                        if (learnSprite.magicSlots[i] == -1) {
                            learnSprite.magicSlots[i] = (short)spellId;
                            break;
                        }
                    }
                } else {
                    System.out.println("EVENT_设置精灵魔法:" + learnSpriteId + "号精灵未找到！");
                }
                return 3;
                
            case 1021:  // 遗忘精灵魔法
                int forgetSpriteId = event.getCurrentCommand().getInt(0);
                int forgottenSpell = event.getCurrentCommand().getInt(1);
                
                // 查找精灵
                Mover forgetSprite = null;
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == forgetSpriteId) {
                        forgetSprite = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                if (forgetSprite != null) {
                    // 处理忘记所有魔法的特殊情况
                    if (forgottenSpell == 0xFFFFFFFF) {
                        for (int i = 0; i < forgetSprite.magicSlots.length; i++) {
                            forgetSprite.magicSlots[i] = -1;
                        }
                    } else {
                        // 查找并移除指定魔法
                        boolean found = false;
                        // Once the spell is found, each later slot copies its successor, which
                        // shifts the remaining spells left by one. The last slot keeps its old
                        // value only if the spell is not there; otherwise it is emptied.
                        for (int i = 0; i < forgetSprite.magicSlots.length; i++) {
                            // Example: slots 4, 7, 9, -1 with spell 7 become 4, 9, -1, -1. Slot 1
                            // copies 9 from slot 2, slot 2 copies -1 from slot 3, and the last
                            // slot is set to -1.
                            if (forgetSprite.magicSlots[i] == forgottenSpell) {
                                found = true;
                                forgetSprite.magicSlots[i] = -1;
                            }
                            // 前移后续魔法
                            if (found && i < forgetSprite.magicSlots.length - 1) {
                                forgetSprite.magicSlots[i] = forgetSprite.magicSlots[i + 1];
                            }
                            if (found && i == forgetSprite.magicSlots.length - 1) {
                                forgetSprite.magicSlots[i] = -1;
                            }
                        }
                    }
                } else {
                    System.out.println("EVENT_遗忘精灵魔法:" + forgetSpriteId + "号精灵未找到！");
                }
                return 3;
                
            case 1022:  // 设置精灵层状态
                int layerId = event.getCurrentCommand().getInt(0);
                int layerState = event.getCurrentCommand().getInt(1);
                
                if (SpiritManager.overlaySprite != null) {
                    // layerId must be a valid index into the overlay's layerStates. Without an
                    // overlay sprite, nothing changes.
                    SpiritManager.overlaySprite.layerStates[layerId] = (byte)layerState;
                }
                return 3;
                
            case 1023:  // 精灵图层切换
                int toggledLayer = event.getCurrentCommand().getInt(0);
                int newLayerState = event.getCurrentCommand().getInt(1);
                
                if (SpiritManager.overlaySprite != null) {
                    // Unlike opcode 1022, this goes through setLayerState with true instead of
                    // writing the array directly.
                    SpiritManager.overlaySprite.setLayerState(toggledLayer, newLayerState, true);
                }
                return 3;
                
            case 1024:  // 设置商店货物
                // 清空货物
                for (int i = 0; i < GameManager.itemSlots.length; i++) {
                    // Every slot is emptied first, so a list shorter than itemSlots leaves the
                    // remaining slots at -1.
                    GameManager.itemSlots[i] = -1;
                }
                
                // 解析并设置货物
                String itemStock = event.getCurrentCommand().getString(0);
                // 44 is the comma character. There must be no more entries than itemSlots can
                // hold, and each must parse as a short or NumberFormatException is thrown.
                String[] itemIds = Screen.split(itemStock, 44);  // 按逗号分割
                for (int i = 0; i < itemIds.length; i++) {
                    GameManager.itemSlots[i] = Short.parseShort(itemIds[i]);
                }
                return 3;
                
            case 1025:  // 设置装备商店货物
                // 清空货物
                for (int i = 0; i < GameManager.equipSlots.length; i++) {
                    GameManager.equipSlots[i] = -1;
                }
                
                // 解析并设置货物
                String equipStock = event.getCurrentCommand().getString(0);
                // The equipment list follows the same rules as the item list: comma-separated
                // shorts and no more than equipSlots can hold.
                String[] equipIds = Screen.split(equipStock, 44);  // 按逗号分割
                for (int i = 0; i < equipIds.length; i++) {
                    GameManager.equipSlots[i] = Short.parseShort(equipIds[i]);
                }
                
                // 切换场景
                GameManager.setMode((byte)14);
                // Unlike opcode 1024, this also switches the game mode and then continues without
                // yielding.
                return 1;
                
            case 1026:  // 添加某个事件到运行中
                SpriteLayer eventToAdd = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (eventToAdd != null) {
                    // The event is appended with no condition check, flag setting or duplicate
                    // test, so it can end up queued twice.
                    activeEvents.addElement(eventToAdd);
                } else {
                    System.out.println("EventManager.runEventOrd(EVENT_添加某个事件到运行中   时       没有找到 id为：[" + 
                                      event.getCurrentCommand().getInt(0) + "]的事件");
                }
                return 1;
                
            case 1027:  // 等待精灵状态播放完毕
                waitingSpiritState = true;
                // The sprite id comes from argument 0, and update blocks until the sprite's player
                // reports that it has finished.
                spiritIdState = event.getCurrentCommand().getInt(0);
                return 3;
                
            case 1028:  // 设置某个精灵帧开始循环偏移量
                Mover loopSprite = SpiritManager.findSprite(
                    event.getCurrentCommand().getInt(0)
                );
                if (loopSprite != null) {
                    // Argument 1 is read as a short and passed to setLoopTo.
                    loopSprite.player.setLoopTo(
                        event.getCurrentCommand().getShort(1)
                    );
                } else {
                    System.out.println("EventManager.runEventOrd(设置某个精灵帧开始循环偏移量   时  没有找到  精灵 id为：[" + 
                                      event.getCurrentCommand().getInt(0) + "]的精灵");
                }
                return 1;
                
            case 1029:  // 查询配置值
                int countedItemId = event.getCurrentCommand().getInt(0);
                int countVariable = event.getCurrentCommand().getInt(1);
                
                Mover hero = null;
                // 查找id为-100的精灵
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    // The count is stored only when a sprite with id -100 exists, although
                    // countItem is not given that sprite. countVariable must be 0..199.
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == -100) {
                        hero = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                if (hero != null) {
                    systemIntValues[countVariable] = ConfigLoader.countItem(countedItemId);
                }
                return 3;
                
            case 1030:  // 商店显示
                // Only a byte of exactly 1 sets saveAllowed. Any other value clears it.
                GameManager.saveAllowed = 
                    (event.getCurrentCommand().getByte(0) == 1);
                return 3;
                
            case 1031:  // 设置精灵装备
                int outfitSpriteId = event.getCurrentCommand().getInt(0);
                int equipId = event.getCurrentCommand().getInt(1);
                
                // 查找精灵
                Mover outfitSprite = null;
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == outfitSpriteId) {
                        outfitSprite = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                // The sprite is looked up by id; with none matching, nothing changes.
                if (outfitSprite != null) {
                    outfitSprite.animator.id = equipId;
                }
                return 3;
                
            case 1032:
                // The tip screen is shown, common events are reset, the number is hidden and
                // exitRequested is set, and the command then yields.
                gameEngine.showTipScreen(1);
                INSTANCE.clearCommonEvents();
                showingNumber = false;
                GameManager.exitRequested = true;
                return 3;
                
            case 1034:  // 设置id为-100的精灵的状态
                Mover controlledHero = null;
                
                // 查找id为-100的精灵
                for (int i = 0; i < SpiritManager.sprites.size(); i++) {
                    if (((Mover)SpiritManager.sprites.elementAt(i)).spriteId == -100) {
                        controlledHero = (Mover)SpiritManager.sprites.elementAt(i);
                        break;
                    }
                }
                
                if (controlledHero != null) {
                    // A value of 1 makes the mover interactable, and anything else makes it not.
                    // visible is forced false only when the value is 0.
                    controlledHero.interactable = 
                        (event.getCurrentCommand().getInt(0) == 1);
                    controlledHero.visible = (event.getCurrentCommand().getInt(0) == 0) ? false : controlledHero.visible;
                }
                return 3;
                
            case 2000:  // 返回运行事件的首条指令
                // Because the return of 3 makes runEvents advance, the index goes from 0 to 1, so
                // command 0 is not run again here and the next update starts at command 1.
                event.commandIndex = 0;
                return 3;
                
            case 2001:  // 跳出整个事件指令
                // Result 5 makes runEvents clear the running event at once, however many commands
                // remain.
                return 5;
                
            case 2002:  // 根据id跳出整个事件指令
                SpriteLayer eventToExit = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (eventToExit != null) {
                    // The target is cleared first. The return of 5 then ends the running event
                    // too, whether or not it was the target.
                    clearEvent(eventToExit);
                } else {
                    System.out.println("EventManager.runEventOrd(根据id跳出整个事件指令时    没有找到 id为：)[" + 
                                      event.getCurrentCommand().getInt(0) + "]的事件");
                }
                return 5;
                
            case 2003:  // 当前事件指令跳转
                // The target is lowered by one because the caller advances commandIndex after a
                // return of 1. A stored target of 4 becomes 3 here and 4 when the next command
                // runs. Targets of 0 and 1 both land on command 1.
                int jumpTarget = event.getCurrentCommand().getShort(0) - 1;
                if (jumpTarget <= 0) {
                    jumpTarget = 0;
                }
                event.commandIndex = jumpTarget;
                return 1;
                
            case 2004:  // 某个事件指令跳转
                SpriteLayer eventToJump = 
                    SpriteLayer.findById(event.getCurrentCommand().getInt(0));
                if (eventToJump != null) {
                    // Unlike opcode 2003, no one is subtracted, so another event resumes at
                    // exactly this index. When the target is the running event, the return of 1
                    // moves it one further.
                    int jumpFrame = event.getCurrentCommand().getShort(1);
                    if (jumpFrame <= 0) {
                        jumpFrame = 0;
                    }
                    eventToJump.commandIndex = jumpFrame;
                } else {
                    System.out.println("运行     某个事件指令跳转      时       没有找到id 为：" + 
                                      event.getCurrentCommand().getInt(0) + "的事件");
                }
                return 1;
                
            case 3001:  // 播放音乐
                byte musicId = event.getCurrentCommand().getByte(0);
                byte volume = event.getCurrentCommand().getByte(1);
                // The track id and volume are both single bytes from arguments 0 and 1.
                gameEngine.soundPlayer.play(musicId, volume);
                return 1;
                
            case 3002:  // 停止音乐
                try {
                    // A MediaException from stopping is printed, and the event goes on regardless.
                    gameEngine.soundPlayer.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
                return 1;
                
            case 4001: {  // 开启或关闭战斗模式
                int battleMode = event.getCurrentCommand().getInt(0);
                int param1 = event.getCurrentCommand().getInt(1);
                int param2 = event.getCurrentCommand().getInt(2);
                
                // Mode 0 creates a new BattleMode from arguments 1 and 2. Any other value discards
                // the current one.
                if (battleMode == 0) {
                  BattleMode.current = new BattleMode(param1, param2);
                  BattleMode.active = true;
                } else {
                    BattleMode.current = null;
                    BattleMode.active = false;
                }
                return 1;
            }
            case 4002: {
                int boxIndex = event.getCurrentCommand().getInt(0);
                // Opcodes 4002 and 4003 both select a box. 4002 reads argument 0 as an int, 4003
                // as a short.
                BattleMode.select(boxIndex);
                return 1;
            }
            case 4003: {
                short boxIndex = event.getCurrentCommand().getShort(0);
                BattleMode.select(boxIndex);
                return 1;
            }
            case 4004: {
                int boxIndex = event.getCurrentCommand().getInt(0);
                BattleMode.open(boxIndex);
                return 1;
            }
            case 4005: {
                int boxIndex = event.getCurrentCommand().getInt(0);
                BattleMode.close(boxIndex);
                return 1;
            }
            case 5000:  // 设置任务状态
                // The three int arguments are passed to TaskManager unchanged.
                TaskManager.setState(
                    event.getCurrentCommand().getInt(0),
                    event.getCurrentCommand().getInt(1),
                    event.getCurrentCommand().getInt(2)
                );
                return 1;
                
            case 5002: {  // 控制精灵寻路
                int spriteId = event.getCurrentCommand().getInt(0);
                int dstRow = event.getCurrentCommand().getInt(1);
                int dstCol = event.getCurrentCommand().getInt(2);
                Mover seeker = SpiritManager.findSprite(spriteId);
                // A new path starts only when the sprite exists and is not already moving.
                // Otherwise the command does nothing and the event continues.
                if (seeker != null && !seeker.moving) {
                    seeker.targetRow = dstRow;
                    seeker.targetCol = dstCol;
                    // The current tile is the anchor divided by the tile size, so anchorX 50 with
                    // 16-pixel tiles gives column 3.
                    int curCol = seeker.player.anchorX / TileMap.getTileWidth();  
                    int curRow = seeker.player.anchorY / TileMap.getTileHeight();  
                    PathFinder pathFinder = seeker.pathFinder;
                    pathFinder.startCol = curCol;
                    pathFinder.startRow = curRow;
                    pathFinder.aimCol = dstCol;
                    pathFinder.aimRow = dstRow;
                    System.out.println("curCol===" + curCol);
                    System.out.println("curRow===" + curRow);
                    System.out.println("aimCol===" + dstCol);
                    System.out.println("aimRow===" + dstRow);
                    // The track from findPath replaces any earlier one, and moveIndex restarts at
                    // 0 so the sprite follows it from the start.
                    seeker.moveTrack = pathFinder.findPath();
                    System.out.println("moveTrack.length===============" + seeker.moveTrack.length);
                    seeker.moveIndex = 0;
                    // The moving flag is what an opcode 5003 wait in update watches.
                    seeker.moving = true;
                }
                return 1;
            }
            case 5003:  // 等待精灵寻路完毕
                // The sprite id comes from argument 0, and update holds events back until that
                // sprite stops moving.
                waitingSpiritSearch = true;
                spiritIdSearch = event.getCurrentCommand().getInt(0);
                return 3;
            default:
                System.out.println("EventManager.processEventParameter(没有执行到事件id为：)[" + event.eventId + 
                                  "]的      指令id为：[" + event.getCurrentCommand().typeId + "]");
                // Unknown opcodes return 0, which runEvents treats by advancing past them and
                // continuing in the same call.
                return 0;
        }
    }
    
    // 加载所有事件定义
    public static void loadEvents() {
        // The resource holds a short count, then for each event a short id, a byte type and its
        // commands. A missing resource only logs a message.
        InputStream is = EventManager.class.getResourceAsStream("/engine/mapGameData/event.GG");
        if (is == null) {
            System.out.println("公共事件为空");
            return;
        }
        
        DataInputStream dis = new DataInputStream(is);
        try {
            short eventCount = dis.readShort();  // 事件数量
            
            for (int i = 0; i < eventCount; i++) {
                SpriteLayer event = new SpriteLayer();
                // loadEvents appends to allEvents without clearing it first, so calling it twice
                // duplicates every event.
                event.eventId = dis.readShort();
                event.type = dis.readByte();
                event.loadCommands(dis);
                allEvents.addElement(event);
            }
            
            dis.close();
        } catch (IOException e) {
            // When the read fails partway, events read so far stay in allEvents and the stack
            // trace is printed.
            e.printStackTrace();
        }
    }
    
    // 加载所有任务定义
    public static void loadTasks() {
        // The resource holds a short count, followed by that many task records, each read by
        // TaskManager.load and then registered.
        InputStream is = EventManager.class.getResourceAsStream("/engine/mapGameData/task.TK");
        if (is == null) {
            System.out.println("加载任务为空");
            return;
        }
        
        DataInputStream dis = new DataInputStream(is);
        try {
            short taskCount = dis.readShort();  // 任务数量
            
            for (int i = 0; i < taskCount; i++) {
                TaskManager task = new TaskManager();
                task.load(dis);
                TaskManager.register(task);
            }
            
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // 绘制事件相关的UI元素
    public final void draw(Graphics g) {
        // 绘制数字显示
        if (showingNumber) {
            // The value drawn is read from systemIntValues each time, at the position set by
            // opcode 509, using the cached digit image.
            Screen.drawNumber(
                g,
                numberX,
                numberY,
                systemIntValues[numberVariable],
                numberImage,
                1
            );
        }
    }
    
    // 保存系统变量数据
    public static void saveSystemInts(DataOutputStream dos) throws IOException {
        // All 200 values are written in index order as 4-byte ints, 800 bytes in total.
        for (int i = 0; i < systemIntValues.length; i++) {
            dos.writeInt(systemIntValues[i]);
        }
    }
    
    // 加载系统变量数据
    public static void loadSystemInts(DataInputStream dis) throws IOException {
        for (int i = 0; i < systemIntValues.length; i++) {
            // The stream must hold the 200 ints in the same order saveSystemInts wrote them. A
            // shorter stream throws partway and leaves the later values unchanged.
            systemIntValues[i] = dis.readInt();
        }
    }
}
