/*
 * Runs the in-game screen: update() advances one tick and render() draws one frame, and both pick
 * their work from the state field (0 play, 1 failure screen, 2 and 3 messages and menu only, 4 map
 * select, 5 shop). The constructor publishes the static instance, init() builds the menu, effect
 * lists, spawner, message board and drop list, and resetHeroes() creates the hero array; update
 * and render in state 0 need all of them. The hero at heroIndex leads and setMainHero chains the
 * others behind it, mirroring the choice into the static Game fields that other code reads.
 * setWeather fills per-type particle arrays that render both draws and advances, and release()
 * tears down most of what init built. saveState and loadState write and read hero choice,
 * visibility flags and camera state in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen implementation whose update and render both branch on state, so any new state value needs
 * a case in each or it does nothing and draws nothing.
 */
public final class GameWorld implements Screen {
   public MainCanvas canvas;
   public MapView camera;
   /**
    * Index into heroes of the main hero; written by setMainHero and loadState, and copied to
    * Game.heroIndex by setMainHero so both stay in step.
    */
   private int heroIndex;
   /**
    * Null until resetHeroes runs, and getMainHero returns null until then; resetHeroes sizes it by
    * maxHeroes.
    */
   private PlayerPiece[] heroes;
   public GameMenu menu;
   public MessageBoard messageBoard;
   public EffectList dropList;
   public Spawner spawner;
   public PlayerSlot aiController;
   public TriggerList triggers;
   public Level spriteFactory;
   /**
    * Screen mode read by update and render: 0 normal play, 1 failure screen, 2 and 3 advance only
    * messages and menu, 4 map select, 5 shop; the shop closing sequence sets it back to 0.
    */
   public int state;
   /**
    * Set by the constructor; drop collection in update and message drawing in render reach the
    * world through it rather than through this.
    */
   public static GameWorld instance;
   public static boolean showMapInfoFlag = false;
   /**
    * Two images loaded by init and cleared one by one, then dropped, in release.
    */
   public Image[] icons;

   /**
    * The monster is handed whatever getMainHero returns at this moment, so calling this before
    * resetHeroes passes null. Adding it to camera.actors is what makes updateObjects update it and
    * render draw it on the world and the mini map.
    */
   public final void spawnMonster(int type, int tileX, int tileY, boolean respawns) {
      // tileX and tileY are scaled by tileSize, so the actor's world position is in pixels.
      Monster actor = new Monster(type, this.getMainHero(), this.spriteFactory, this.camera, tileX * MapView.tileSize, tileY * MapView.tileSize, respawns);
      // The monster loads its data using its own id, which the Monster constructor derives from
      // type.
      actor.load(actor.id);
      this.camera.actors.add(actor);
   }

   /**
    * instance is assigned before Level and MapView are built, so the static field already points
    * at this object while they are constructed. menu, effects, floatingTexts and the other lists
    * stay null until init() runs.
    */
   public GameWorld(MainCanvas canvas) {
      instance = this;
      this.canvas = canvas;
      this.spriteFactory = new Level(this);
      this.camera = new MapView(this);
      this.state = 0;
   }

   /**
    * Returns null before resetHeroes; afterwards the hero at heroIndex, which setMainHero and
    * loadState keep in range of the array.
    */
   public final BaseActor getMainHero() {
      if (this.heroes == null) {
         return null;
      }
      return this.heroes[this.heroIndex];
   }

   /**
    * Makes heroes[index] the leader: visible, pose 0, following nothing. Every other hero, in
    * array order, gets pose 4 and follows the previous member of the chain. With three heroes and
    * index 1, hero 1 leads, hero 0 follows hero 1, and hero 2 follows hero 0. An index outside the
    * array throws before any state changes.
    */
   public final void setMainHero(int index) {
      if(Config.debug) {
         System.out.println(new StringBuffer().append("==================setMainHero ").append(index).toString());
      }

      this.heroIndex = index;
      PlayerPiece hero = this.heroes[index];
      BaseActor leader = hero;
      hero.visible = true;
      leader.setPose(0);
      leader.follow(null);

      // The loop visits all heroes but skips the leader, so each non-leader is attached exactly
      // once.
      for(int i = 0; i < this.heroes.length; ++i) {
         if(index != i) {
            if(Config.debug) {
               System.out.println(new StringBuffer().append(this.heroes[i].id).append(" follow ").append(leader.id).toString());
            }

            this.heroes[i].setPose(4);
            this.heroes[i].follow(leader);
            // The chain advances, so the next non-leader follows this hero rather than the leader.
            leader = this.heroes[i];
         }
      }

      // Game.heroIndex and Game.mainHero are written last, after the follow chain is built.
      Game.heroIndex = index;
      Game.mainHero = this.heroes[index];
   }

   /**
    * State 0 runs in a fixed order each tick: camera snap, actor updates, zone triggers, floating
    * texts, raindrop spawner, damage numbers, camera follow, hero input, menu and item drops,
    * message board, confirm animation. Later steps see the positions the earlier steps just
    * produced.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         // The camera is snapped only when both scroll offsets are zero.
         if(Game.scrollX == 0 && Game.scrollY == 0) {
            this.camera.snapCamera();
         }

         this.updateObjects();
         if(Game.inputEnabled) {
            // Zones are tried in list order and the first zone whose activate returns true ends
            // the scan. The idle test is evaluated for each zone, so nothing fires while the main
            // hero is busy.
            for(int i = 0; i < this.camera.zones.size(); ++i) {
               Zone zone = (Zone)this.camera.zones.elementAt(i);
               if(this.getMainHero().isIdle() && zone.activate(this)) {
                  break;
               }
            }
         }

         // Two passes: the first plays each live text's animation and marks it done once finished,
         // the second removes done entries. After each removeElementAt, i steps back so the
         // element that slid into slot i is still checked.
         for (int i = 0; i < this.floatingTexts.size(); i++) {
            FloatingText eff = (FloatingText) this.floatingTexts.elementAt(i);
            if (!eff.done) {
               eff.anim.play(eff.action, 1);
               if (eff.anim.isFinished()) {
                  eff.done = true;
               }
            }
         }
         for (int i = 0; i < this.floatingTexts.size(); i++) {
            FloatingText eff = (FloatingText) this.floatingTexts.elementAt(i);
            if (eff.done) {
               this.floatingTexts.removeElementAt(i);
               i--;
            }
         }

         // On each tick where timer is a multiple of interval, one wave is spawned with
         // waves[waveIndex] raindrops, and waveIndex moves to the next wave.
         Spawner sp = this.spawner;
         if (sp.active) {
            if (sp.timer % sp.interval == 0) {
               for (int i = 0; i < sp.waves[sp.waveIndex]; i++) {
                  // Each drop gets a speed spd, a sideways step dx equal to minus a third of spd,
                  // a random screen target (sx, sy) and a distance that sets the step count evt.
                  int spd = ImageLoader.random(15, 25);
                  int dx = -spd / 3;
                  int sx = ImageLoader.random(30, Game.screenW - 60);
                  int sy = ImageLoader.random(80, Game.screenH - 80 - 30);
                  int dist = ImageLoader.random(130, 600);
                  int dy = spd;
                  // The start point is the target moved back by evt steps of (dx, spd), shifted
                  // into world space by the camera. With sx 100, dist 200 and spd 18: evt is 300 /
                  // 18 = 16, dx is -6, so ex is 100 + 96 + camX and ey is sy - 288 + camY; sixteen
                  // steps of (-6, 18) lead back to (100 + camX, sy + camY).
                  int evt = (sx + dist) / spd;
                  int ex = sx - dx * evt + sp.world.camera.camX;
                  int ey = sy - dy * evt + sp.world.camera.camY;
                  Raindrop rd = new Raindrop(ex, ey, dx, spd, evt);
                  sp.world.camera.actors.add(rd);
                  // Every spawned drop raises the static Spawner.aliveCount; the shutdown test
                  // below needs it back at zero or below.
                  Spawner.aliveCount++;
               }
               sp.waveIndex++;
               // After the last wave, timer is parked at -1. The -1 stops the count and
               // marks "no more waves" for the shutdown check.
               if (sp.waveIndex >= sp.waves.length) {
                  sp.timer = -1;
               }
            }
            // The timer advances only while more waves remain.
            if (sp.timer != -1) {
               sp.timer++;
            }
            // The spawner turns off only after the last wave is out and no drops remain alive.
            // waves is nulled, so a later run needs a new waves array before active is set again.
            if (sp.timer == -1 && Spawner.aliveCount <= 0) {
               sp.active = false;
               sp.waves = null;
            }
         }

         // Same two-pass pattern as the floating texts: every number updates first, then numbers
         // flagged dead are removed with the index stepped back.
         for (int i = 0; i < this.effects.size(); i++) {
            DamageNumber dn = (DamageNumber) this.effects.elementAt(i);
            dn.update();
         }
         for (int i = 0; i < this.effects.size(); i++) {
            DamageNumber dn = (DamageNumber) this.effects.elementAt(i);
            if (dn.dead) {
               this.effects.removeElementAt(i);
               i--;
            }
         }

         // The camera follows the main hero only while input is enabled and the hero's tracked
         // flag is set.
         if (Game.inputEnabled && this.heroes[this.heroIndex].tracked) {
            this.camera.centerOn(this.heroes[this.heroIndex].posX, this.heroes[this.heroIndex].posY);
         }
         // Hero input is read only when the hero has no busy frames, no cooldown and is not
         // moving. The else-if chain handles at most one key per tick, in priority order:
         // directions, fire, slots 0 to 3, lift, then slots 4 and 5. Direction keys and fire keep
         // the key state; every slot and lift key clears it first.
         if (Game.inputEnabled && this.heroes[this.heroIndex].busyFrames == 0
                 && this.heroes[this.heroIndex].cooldown == 0 && !this.heroes[this.heroIndex].isMoving()) {
            if (Game.upPressed()) {
               this.heroes[this.heroIndex].walkUp(this.camera, true);
            } else if (Game.downPressed()) {
               this.heroes[this.heroIndex].walkDown(this.camera, true);
            } else if (Game.leftPressed()) {
               this.heroes[this.heroIndex].walkLeft(this.camera, true);
            } else if (Game.rightPressed()) {
               this.heroes[this.heroIndex].walkRight(this.camera, true);
            } else if (Game.firePressed()) {
               this.heroes[this.heroIndex].handleClick(this.camera);
            } else if (Game.isSlot0()) {
               // Slots 0 to 3 pass only the slot number to tryAction; hotkeys[0] to hotkeys[3]
               // index controller.commands, unlike slots 4 and 5 which index items.
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               hero.tryAction(0);
            } else if (Game.isSlot1()) {
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               hero.tryAction(1);
            } else if (Game.isSlot2()) {
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               hero.tryAction(2);
            } else if (Game.isSlot3()) {
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               hero.tryAction(3);
            } else if (Game.isLift()) {
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               // The lift only starts when the hero is ready and in state 0. It sets actionTimer to
               // 8.
               if (hero.isReady() && hero.state == 0) {
                  hero.actionTimer = 8;
               }
            } else if (Game.isSlot4()) {
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               // hotkeys[4] holds an index into both Game.items and ItemTable.items, or -1 when
               // the slot is empty.
               int itemId = hero.controller.hotkeys[4];
               if (itemId != -1) {
                  // Use is refused while hpPotion.playing is set, which works as the slot's
                  // cooldown flag. execute() is called only when copies remain. When the last copy
                  // goes, the slot is emptied to -1 instead.
                  if (!hero.controller.hpPotion.playing && Game.items[itemId].count > 0) {
                     boolean useItem = false;
                     // ItemTable hpBonus is the hp gain and mpBonus the mp gain. Whichever is larger
                     // decides which stat must be below its maximum before the item is used. When
                     // hpBonus equals mpBonus, the item is never used from this slot.
                     if (ItemTable.items[itemId].hpBonus > ItemTable.items[itemId].mpBonus) {
                        if (hero.controller.hp < hero.controller.maxHp()) {
                           useItem = true;
                        }
                     } else if (ItemTable.items[itemId].hpBonus < ItemTable.items[itemId].mpBonus) {
                        if (hero.controller.mp < hero.controller.maxMp()) {
                           useItem = true;
                        }
                     }
                     if (useItem) {
                        // The new values are raw sums passed to setHp and setMp. With hp 40 of 100
                        // and an item giving 50 hp and 0 mp, hpBonus is larger, hp is below its
                        // maximum, so setHp receives 90 and setMp receives mp unchanged.
                        hero.controller.setHp(hero.controller.hp + ItemTable.items[itemId].hpBonus);
                        hero.controller.setMp(hero.controller.mp + ItemTable.items[itemId].mpBonus);
                        // One copy is consumed before the count check, so using the last copy
                        // empties the slot and does not start its cooldown.
                        Game.items[itemId].consume(1);
                        if (Game.items[itemId].count <= 0) {
                           hero.controller.hotkeys[4] = -1;
                        } else {
                           hero.controller.hpPotion.execute();
                        }
                     }
                  }
               }
            } else if (Game.isSlot5()) {
               Game.clearKeys();
               PlayerPiece hero = this.heroes[this.heroIndex];
               int itemId = hero.controller.hotkeys[5];
               if (itemId != -1) {
                  // Same rule as slot 4, with mpPotion as the cooldown flag for slot 5.
                  if (!hero.controller.mpPotion.playing && Game.items[itemId].count > 0) {
                     boolean useItem = false;
                     if (ItemTable.items[itemId].hpBonus > ItemTable.items[itemId].mpBonus) {
                        if (hero.controller.hp < hero.controller.maxHp()) {
                           useItem = true;
                        }
                     } else if (ItemTable.items[itemId].hpBonus < ItemTable.items[itemId].mpBonus) {
                        if (hero.controller.mp < hero.controller.maxMp()) {
                           useItem = true;
                        }
                     }
                     if (useItem) {
                        hero.controller.setHp(hero.controller.hp + ItemTable.items[itemId].hpBonus);
                        hero.controller.setMp(hero.controller.mp + ItemTable.items[itemId].mpBonus);
                        Game.items[itemId].consume(1);
                        if (Game.items[itemId].count <= 0) {
                           hero.controller.hotkeys[5] = -1;
                        } else {
                           hero.controller.mpPotion.execute();
                        }
                     }
                  }
               }
            }
         }

         // The menu, item drops and pickup run only while input is enabled; with input off, drops
         // keep their position and timers.
         if (Game.inputEnabled) {
            this.menu.update();

            EffectList drops = this.dropList;
            // Drop life cycle: timer counts down each tick and at zero the drop lands. A landed
            // drop moves by (vx, vy) and steps one frame per tick until it runs past its last
            // frame, then settles on that last frame. A settled drop homes in on the main hero
            // while the hero's hp is above zero.
            for (int i = 0; i < drops.effects.size(); i++) {
               DroppedItem drop = (DroppedItem) drops.effects.elementAt(i);
               if (--drop.timer <= 0 && !drop.landed) { drop.landed = true; drop.timer = 0; }
               if (!drop.settled && drop.landed) {
                  drop.x += drop.vx;
                  drop.y += drop.vy;
                  drop.frame++;
                  if (drop.frame >= drop.frames.length) {
                     drop.settled = true;
                     drop.frame = (byte)(drop.frames.length - 1);
                  }
               }
               if (drop.settled) {
                  PlayerPiece hero = (PlayerPiece) GameWorld.instance.getMainHero();
                  if (hero.controller.hp > 0) {
                     int d = ImageLoader.distance(drop.x, drop.y, hero.posX, hero.posY);
                     // speed is clamped to the remaining distance, so the next step can end
                     // exactly on the hero. That lets the exact equality test below succeed. With
                     // d 5 and speed 8, speed becomes 5 and the drop covers the whole gap in one
                     // step.
                     drop.speed = (byte)(d < drop.speed ? d : drop.speed);
                     // items within reach fly towards the hero
                     if (d <= 120) {
                        // The step is the hero offset scaled to speed with integer division. With
                        // d 50, speed 10 and the hero 30 right and 40 below, the drop moves 6
                        // right and 8 down. The d == 0 guard avoids dividing by zero when the drop
                        // sits on the hero.
                        int mx = d == 0 ? 0 : drop.speed * (hero.posX - drop.x) / d;
                        int my = d == 0 ? 0 : drop.speed * (hero.posY - drop.y) / d;
                        drop.x += mx;
                        drop.y += my;
                        // After each step the speed grows by accel and is capped at 12 before the
                        // byte is stored.
                        drop.speed = (byte)(drop.speed + drop.accel);
                        drop.speed = drop.speed > 12 ? 12 : drop.speed;
                        // Pickup needs an exact match of both coordinates; the speed clamp above
                        // is what lets the final step land on the hero.
                        if (drop.x == hero.posX && drop.y == hero.posY) {
                           int idx = drop.itemId;
                           Game.items[idx].add(1);
                           // The gain message carries the item id, so the message board draws that
                           // item's icon beside the text.
                           GameWorld.instance.messageBoard.addEntry(new StringBuffer().append("获得").append(Game.items[idx].name).toString(), idx);
                           // The first pickup before the tutorial starts also sets showTutorial,
                           // and picking up any item with id above 1 then adds one copy of item 0
                           // as well.
                           if (!GameWorld.instance.menu.tutorialStarted) {
                              if (idx > 1) {
                                 Game.items[0].add(1);
                                 GameWorld.instance.messageBoard.addEntry(new StringBuffer().append("获得").append(Game.items[0].name).toString(), idx);
                              }
                              GameWorld.instance.menu.showTutorial = true;
                           }
                           drop.collected = true;
                        }
                     }
                  }
               }
               // A collected drop leaves both the camera's actor list and the drop list; i steps
               // back so the next drop is not skipped.
               if (drop.collected) {
                  GameWorld.instance.camera.actors.remove(drop);
                  drops.effects.removeElementAt(i);
                  i--;
               }
            }
         }

         this.messageBoard.update();

         GameMenu gm = this.menu;
         // While tickPending is set, confirmSprite plays animation 0 with tickCount; once it
         // finishes, the sprite is reset and both flag and count are cleared. render draws this
         // sprite at the hero only while the flag is set.
         if (gm.tickPending) {
            gm.confirmSprite.play(0, gm.tickCount);
            if (gm.confirmSprite.isFinished()) {
               gm.confirmSprite.reset();
               gm.tickPending = false;
               gm.tickCount = 0;
            }
         }
         break;
      case 1:
         // Leaving the defeat screen clears ObjectList.registry and battle state, then hands over
         // to the main menu in state 3.
         if (Game.firePressed()) {
            Game.clearKeys();
            ObjectList.registry.removeAllElements();

            // One last camera snap and actor update run before leaving, with state already back at
            // 0 for the next visit.
            if (Game.scrollX == 0 && Game.scrollY == 0) {
               this.camera.snapCamera();
            }

            this.updateObjects();
            this.state = 0;

            // Battle state is cleared before the screen switch, and mainMenu.state is written
            // after switchScreen returns, so 3 is the value the main menu holds after the switch.
            this.clearBattleState();
            MainCanvas.instance.switchScreen(MainCanvas.instance.mainMenu, -1, true, true, true);
            MainCanvas.instance.mainMenu.state = 3;
         }
         break;
      case 2:
      case 3:
         // In states 2 and 3 actors do not update and hero input is ignored; only the message
         // board and the menu advance.
         this.messageBoard.update();
         this.menu.update();
         break;
      case 4:
         this.menu.updateMapSelect();
         break;
      case 5:
         GameMenu shop = this.menu;
         // Shop sub-states: 0 plays the opening animation once then goes to 1; 1 browses the item
         // grid; 2 picks a quantity and buys; 3 plays the closing animation, then clears the item
         // list, sets shopState to -1 and returns the world to state 0.
         switch (shop.shopState) {
         case 0:
            shop.shopSprite.play(0, 1);
            if (shop.shopSprite.isFinished()) shop.shopState = 1;
            break;
         case 1:
            shop.shopSprite.play(6, -1);
            shop.buySprite.play(11, -1);
            shop.selectSprite.play(18, -1);
            shop.cursorSprite.play(17, -1);
            shop.scrollSprite.play(15, -1);
            if (Game.leftSoftPressed() || Game.firePressed()) {
               Game.clearKeys();
               shop.shopState = 2;
               // Entering the quantity step always starts the count at 1.
               shop.shopItemCount = 1;
            } else if (Game.rightSoftPressed()) {
               Game.clearKeys();
               shop.shopState = 3;
            } else if (Game.leftPressed()) {
               Game.clearKeys();
               // The grid has 6 columns, so shopIndex % 6 is the column and shopIndex / 6 the row.
               // Left moves only within a row: from 7 it goes to 6, and from 6 it stays.
               if (shop.shopIndex % 6 != 0) { shop.shopIndex--; shop.descScrollPos = 0; }
            } else if (Game.rightPressed()) {
               Game.clearKeys();
               // Right stops at column 5 and at the last item. With 10 items and shopIndex 9, the
               // column test passes but 9 is not below 9, so the cursor stays.
               if (shop.shopIndex % 6 < 5 && shop.shopIndex < shop.shopItems.length - 1) { shop.shopIndex++; shop.descScrollPos = 0; }
            } else if (Game.upPressed()) {
               Game.clearKeys();
               // firstIndex is the first item of the top visible row. Moving up scrolls the view a
               // row when the cursor row is within scrollMargin rows of the top visible row. With
               // scrollMargin 1, firstIndex 12 and shopIndex 19, the gap is 3 - 2 = 1, so
               // firstIndex becomes 6 and shopIndex 13. At the top of the list the cursor just
               // moves up a row while one exists.
               if (shop.firstIndex / 6 > 0) {
                  if (shop.shopIndex / 6 - shop.firstIndex / 6 <= shop.scrollMargin) shop.firstIndex -= 6;
                  shop.shopIndex -= 6;
                  shop.descScrollPos = 0;
               } else if (shop.shopIndex / 6 > 0) {
                  shop.shopIndex -= 6;
                  shop.descScrollPos = 0;
               }
            } else if (Game.downPressed()) {
               Game.clearKeys();
               System.out.println(shop.shopItems.length);
               // Down moves only when an item exists six places on. With 14 items, 7 goes to 13
               // but 8 stays. The view scrolls one row when the cursor's absolute row shopIndex /
               // 6 passes 3 - scrollMargin and more items exist past the 24, four rows of 6,
               // counted from firstIndex.
               if (shop.shopIndex < shop.shopItems.length - 6) {
                  shop.shopIndex += 6;
                  if (shop.shopIndex / 6 > 3 - shop.scrollMargin && shop.firstIndex + 24 < shop.shopItems.length) shop.firstIndex += 6;
                  shop.descScrollPos = 0;
               }
            }
            break;
         case 2:
            shop.shopSprite.play(6, -1);
            shop.buySprite.play(11, -1);
            shop.selectSprite.play(18, -1);
            shop.cursorSprite.play(17, -1);
            shop.scrollSprite.play(15, -1);
            if (Game.leftSoftPressed() || Game.firePressed()) {
               Game.clearKeys();
               // cost is unit price times count. With price 30, count 3 and 80 gold, 90 exceeds
               // the gold, a not-enough-money message shows and the shop stays in state 2. A zero
               // count gives cost 0, which neither buys nor leaves the state.
               int cost = ItemTable.items[shop.shopItems[shop.shopIndex]].price * shop.shopItemCount;
               PlayerPiece hero = (PlayerPiece) shop.game.getMainHero();
               if (cost > hero.controller.gold) {
                  GameUtil.showMessage("金钱不足！", true);
               } else if (cost > 0) {
                  hero = (PlayerPiece) shop.game.getMainHero();
                  hero.controller.addGold(-cost);
                  Game.items[shop.shopItems[shop.shopIndex]].add(shop.shopItemCount);
                  shop.shopState = 1;
                  GameUtil.showMessage("购买成功！", true);
               }
            } else if (Game.rightSoftPressed()) {
               Game.clearKeys();
               shop.shopState = 1;
            } else if (Game.leftPressed()) {
               Game.clearKeys();
               // The purchase count is kept between 0 and 99.
               shop.shopItemCount--;
               if (shop.shopItemCount < 0) { shop.shopItemCount = 0; }
            } else if (Game.rightPressed()) {
               Game.clearKeys();
               shop.shopItemCount++;
               if (shop.shopItemCount > 99) { shop.shopItemCount = 99; }
            }
            break;
         case 3:
            // shopSprite animation 1 plays once; only when it finishes are the shop's items
            // dropped and the world returned to state 0.
            shop.shopSprite.play(1, 1);
            if (shop.shopSprite.isFinished()) {
               shop.shopItems = null;
               shop.shopState = -1;
               shop.game.state = 0;
            }
            break;
         }
      }

   }

   /**
    * Walks the camera's actor list from head through next. While Game.pauseActors is set, team 3
    * actors are skipped and every other actor still updates.
    */
   public final void updateObjects() {
      for(BaseActor actor = this.camera.actors.head; actor != null; actor = actor.next) {
         if(!Game.pauseActors || actor.team != 3) {
            actor.update(this.camera);
         }
      }

   }

   /**
    * States 0 and 2 to 5 draw the full scene in layers, each over the last: world, name plate,
    * floating texts, damage numbers, weather, messages, confirm sprite, menu background, key
    * hints, mini map, status bars, quick slots, monster hp bar, combo, low health warning, menus,
    * debug zone boxes, banner. State 1 draws only the hero sprite and the failure text.
    */
   public final void render(Graphics g) {
      switch(this.state) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
         this.camera.drawWorld(g, 0, 0, true);

         // name plate of the first visible actor the hero can see
         for(BaseActor actor = this.camera.actors.head; actor != null; actor = actor.next) {
            // Actors are checked in list order and the loop breaks after the first match, so at
            // most one plate is drawn. The box is label width plus 10, centred: with a 240 wide
            // screen and a 60 wide label it starts at 90 - 5 = 85 and is 70 wide.
            if(actor.id != this.getMainHero().id) {
               if(actor.visible && this.getMainHero().canSee(actor) && !(actor instanceof Raindrop) && !(actor instanceof Pet) && !(actor instanceof Sign)) {
                  UiDraw.fillRoundBox(g, (Game.screenW - Game.font.stringWidth(actor.label) >> 1) - 5, Game.fontHeight + 30, Game.font.stringWidth(actor.label) + 10, Game.fontHeight + 10, 8046847, 1148086);
                  g.setColor(-1);
                  UiDraw.drawText(g, actor.label, Game.screenW >> 1, Game.fontHeight + 5 + 30, 17);
                  break;
               }
            }
         }

         // World coordinates become screen coordinates by subtracting the camera position.
         int x1 = this.camera.camX;
         int y = this.camera.camY;
         for (int i = 0; i < this.floatingTexts.size(); i++) {
            FloatingText e = (FloatingText) this.floatingTexts.elementAt(i);
            if (!e.done) {
               e.anim.draw(g, e.x - x1, e.y - y);
            }
         }
         x1 = this.camera.camX;
         y = this.camera.camY;
         for (int i = 0; i < this.effects.size(); i++) {
            DamageNumber dn = (DamageNumber) this.effects.elementAt(i);
            dn.paint(g, x1, y);
         }
         GameWorld mgr = this;
         // Weather state advances inside render, so rain, snow and fog move once per drawn frame.
         // effectType 0, or any value other than 1 to 3, draws nothing.
         if (mgr.effectType > 0) {
            switch (mgr.effectType) {
            case 1: // rain
               g.setColor(-1);
               // Rain streaks are not kept between frames: each frame draws particleCount streaks
               // at fresh random spots, slanted so the top sits len * particleWidth / 10 left of
               // the bottom. A streak whose timer is zero stores its bottom end as a splash spot
               // and resets the timer to 3; others count down.
               for (int i = 0; i < mgr.particleCount; i++) {
                  int rx = ImageLoader.next() % Game.screenW;
                  int ry = ImageLoader.next() % Game.screenH;
                  int len = ImageLoader.next() % mgr.particleSpread + mgr.particleLength;
                  g.drawLine(rx - (len * mgr.particleWidth) / 10, ry, rx, ry + len);
                  if (mgr.rainTimers[i] == 0) {
                     mgr.rainX[i] = rx;
                     mgr.rainY[i] = ry + len;
                     mgr.rainTimers[i] = 3;
                  } else {
                     mgr.rainTimers[i]--;
                  }
               }
               // Splashes shrink as their timer counts down. The ellipse is 10 - (3 - t) * 3 wide
               // and 6 - 2 * (3 - t) high: 10 by 6 at t 3, 7 by 4 at t 2, 4 by 2 at t 1. The two
               // side dashes, at 3 + t pixels either side, appear only while t is above 1.
               for (int i = 0; i < mgr.particleCount; i++) {
                  if (mgr.rainTimers[i] > 1) {
                     g.drawLine(mgr.rainX[i] - 3 - mgr.rainTimers[i], mgr.rainY[i] - 3, mgr.rainX[i] - 3 - mgr.rainTimers[i], mgr.rainY[i] - 3);
                     g.drawLine(mgr.rainX[i] + 3 + mgr.rainTimers[i], mgr.rainY[i] - 3, mgr.rainX[i] + 3 + mgr.rainTimers[i], mgr.rainY[i] - 3);
                  }
                  g.drawArc(mgr.rainX[i] - mgr.rainTimers[i], mgr.rainY[i] + (6 - mgr.rainTimers[i]), 10 - (3 - mgr.rainTimers[i]) * 3, 6 - ((3 - mgr.rainTimers[i]) << 1), 0, 360);
               }
               break;
            case 2: // snow
               // gustTimer counts down a wind gust. Each frame without a gust has a 1
               // in 100 chance to start a 120-frame gust that shifts every flake one pixel per
               // frame in one of four directions.
               if (mgr.gustTimer > 0) {
                  mgr.gustTimer--;
                  switch (mgr.windDirection) {
                  case 0: for (int i = 0; i < mgr.snowY.length; i++) mgr.snowY[i]++; break;
                  case 1: for (int i = 0; i < mgr.snowY.length; i++) mgr.snowY[i]--; break;
                  case 2: for (int i = 0; i < mgr.snowX.length; i++) mgr.snowX[i]--; break;
                  case 3: for (int i = 0; i < mgr.snowX.length; i++) mgr.snowX[i]++; break;
                  }
               } else {
                  // The 1 in 100 roll happens on every frame with no gust running, and the
                  // direction is drawn only when a gust starts.
                  mgr.gustTimer = ImageLoader.chance(1, 100) ? 120 : 0;
                  if (mgr.gustTimer > 0) {
                     mgr.windDirection = ImageLoader.next() % 4;
                  }
               }
               g.setColor(-1);
               for (int i = 0; i < mgr.snowX.length; i++) {
                  g.drawRect(mgr.snowX[i], mgr.snowY[i], mgr.snowSize[i], mgr.snowSize[i]);
               }
               // (snowTick + 20) % 19 equals (snowTick + 1) % 19 for values 0 to 18, so snowTick
               // returns to zero every 19 frames; from 18 it gives 38 % 19 = 0.
               mgr.snowTick = (mgr.snowTick + 20) % 19;
               if (mgr.snowTick == 0) {
                  // Every 19th frame, flakes from a random start with a random stride of 1 to 10
                  // get new direction, speed and drift, so only part of the snow changes course at
                  // once.
                  int start = ImageLoader.next() % 10;
                  int interval = ImageLoader.next() % 10 + 1;
                  for (int i = start; i < mgr.snowX.length; i += interval) {
                     mgr.snowMovesLeft[i] = ImageLoader.next() % 2 == 0;
                     mgr.snowSpeed[i] = ImageLoader.next() % 2 + mgr.effectSpeed;
                     mgr.snowDrift[i] = 1 + ImageLoader.next() % 2;
                  }
               }
               // Each flake falls by its drift and moves sideways by its speed. Adding screenW
               // before the modulo wraps flakes that cross the left edge: with a 240 wide screen,
               // x -3 becomes 237. A flake at the bottom restarts at the top with all its values
               // drawn again.
               for (int i = 0; i < mgr.snowX.length; i++) {
                  mgr.snowY[i] += mgr.snowDrift[i];
                  mgr.snowX[i] = mgr.snowMovesLeft[i] ? (mgr.snowX[i] - mgr.snowSpeed[i]) : (mgr.snowX[i] + mgr.snowSpeed[i]);
                  mgr.snowX[i] = (mgr.snowX[i] + Game.screenW) % Game.screenW;
                  if (mgr.snowY[i] >= Game.screenH) {
                     mgr.snowY[i] = 0;
                     mgr.snowX[i] = ImageLoader.next() % Game.screenW;
                     mgr.snowMovesLeft[i] = ImageLoader.next() % 2 == 0;
                     mgr.snowSpeed[i] = ImageLoader.next() % 2 + mgr.effectSpeed;
                     mgr.snowDrift[i] = 1 + ImageLoader.next() % 2;
                     mgr.snowSize[i] = ImageLoader.next() % 3 < 1 ? 1 : 0;
                  }
               }
               break;
            case 3: // fog
               // Fog tiles cover the screen with one extra column and row for the partial edges: a
               // 240 wide screen with 64 wide tiles gets 240 / 64 + 1 = 4 columns, 256 pixels.
               int tileW = mgr.fogTile.getWidth();
               int tileH = mgr.fogTile.getHeight();
               for (int x2 = 0; x2 < Game.screenW / tileW + 1; x2++) {
                  for (int y2 = 0; y2 < Game.screenH / tileH + 1; y2++) {
                     g.drawImage(mgr.fogTile, x2 * tileW, y2 * tileH, 20);
                  }
               }
               // Fog patches drift by fogSpeed each frame. A patch that passes the right edge
               // restarts just off the left edge at minus its width; one fully past the left edge
               // restarts at screenW. Either way it gets a new random height, so both positive and
               // negative speeds wrap.
               for (int i = 0; i < mgr.particleCount; i++) {
                  g.drawImage(mgr.fogVariant[i] ? mgr.fogImageA : mgr.fogImageB, mgr.fogX[i], mgr.fogY[i], 20);
                  mgr.fogX[i] += mgr.fogSpeed;
                  if (mgr.fogX[i] > Game.screenW) {
                     mgr.fogX[i] = -(mgr.fogVariant[i] ? mgr.fogImageA.getWidth() : mgr.fogImageB.getWidth());
                     mgr.fogY[i] = ImageLoader.random(Game.screenH);
                  } else if (mgr.fogX[i] + (mgr.fogVariant[i] ? mgr.fogImageA.getWidth() : mgr.fogImageB.getWidth()) < 0) {
                     mgr.fogX[i] = Game.screenW;
                     mgr.fogY[i] = ImageLoader.random(Game.screenH);
                  }
               }
               break;
            }
         }

         // Messages stack upward from their anchor by (fontHeight + 2) per place counted from the
         // end of the list, so the newest entry sits lowest. With three entries and fontHeight 12,
         // entry 0 is raised 42 and entry 2 raised 14, on top of each entry's own rise. Done
         // entries are skipped, not removed.
         MessageBoard msgs = this.messageBoard;
         for (int i = 0; i < msgs.entries.size(); i++) {
            TextBubble tb = (TextBubble) msgs.entries.elementAt(i);
            int distFromLast = msgs.entries.size() - i;
            if (!tb.done) {
               if (tb.itemId >= 0) {
                  // The clip is one icon cell placed above the text line, so only the chosen icon
                  // of the sheet shows.
                  g.setClip(tb.x, tb.y - tb.rise - (Game.fontHeight + 2) * distFromLast - instance.menu.cellSize, instance.menu.cellSize, instance.menu.cellSize);
                  // The item icon sheet has 7 icons per row. For icon 9 the image is shifted 2
                  // cells left and 1 cell up under a one-cell clip.
                  g.drawImage(instance.menu.iconSheet, tb.x - (ItemTable.items[tb.itemId].sheetX % 7) * instance.menu.cellSize, tb.y - tb.rise - instance.menu.cellSize - (Game.fontHeight + 2) * distFromLast - (ItemTable.items[tb.itemId].sheetX / 7) * instance.menu.cellSize, 20);
                  // The clip is reset to the full screen before the text, which is drawn cellSize
                  // + 2 pixels right of the icon.
                  g.setClip(0, 0, Game.screenW, Game.screenH);
                  UiDraw.drawTextStyled(g, tb.text, tb.x + instance.menu.cellSize + 2, tb.y - tb.rise - (Game.fontHeight + 2) * distFromLast, 36, tb.itemId);
               } else {
                  UiDraw.drawOutlinedText(g, tb.text, tb.x, tb.y - tb.rise - (Game.fontHeight + 2) * distFromLast, 36, 12518580, 16777215);
               }
            }
         }

         GameMenu menu = this.menu;
         if (menu.tickPending) {
            // The confirm sprite is drawn at the main hero's screen position while update is still
            // playing it.
            int tx = menu.game.getMainHero().posX - menu.game.camera.camX;
            int ty = menu.game.getMainHero().posY - menu.game.camera.camY;
            menu.confirmSprite.draw(g, tx, ty);
         }
         // Many HUD sprites here are drawn at the screen centre, and their layout boxes are
         // offsets from that centre, hence the (screenW >> 1, screenH >> 1) added to every box.
         menu.menuBgSprite.draw(g, Game.screenW >> 1, Game.screenH >> 1);
         // key hints shown on the first map
         switch (menu.questStarted) {
         case 0:
            // On the map whose name ends in Map01.map, four hints are drawn around the hero: above
            // by 70, below by 20, and 40 to each side at 25 up.
            if (menu.game.camera.mapName.endsWith("Map01.map")) {
               int hx = menu.game.getMainHero().posX - menu.game.camera.camX;
               int hy = menu.game.getMainHero().posY - 70 - menu.game.camera.camY;
               menu.slotSprites[0].draw(g, hx, hy);
               menu.text.drawText(g, "2", hx, hy, TextPainter.TYPE_LARGE, 3);
               int hx2 = menu.game.getMainHero().posX - menu.game.camera.camX;
               int hy2 = menu.game.getMainHero().posY + 20 - menu.game.camera.camY;
               menu.slotSprites[1].draw(g, hx2, hy2);
               menu.text.drawText(g, "8", hx2, hy2, TextPainter.TYPE_LARGE, 3);
               int hx3 = menu.game.getMainHero().posX - 40 - menu.game.camera.camX;
               int hy3 = menu.game.getMainHero().posY - 25 - menu.game.camera.camY;
               menu.slotSprites[2].draw(g, hx3, hy3);
               menu.text.drawText(g, "4", hx3, hy3, TextPainter.TYPE_LARGE, 3);
               int hx4 = menu.game.getMainHero().posX + 40 - menu.game.camera.camX;
               int hy4 = menu.game.getMainHero().posY - 25 - menu.game.camera.camY;
               menu.slotSprites[3].draw(g, hx4, hy4);
               menu.text.drawText(g, "6", hx4, hy4, TextPainter.TYPE_LARGE, 3);
               // Sprite ids 4 to 7 light the matching hint and leave the hint switch. That skips
               // the reset below for this frame.
               if (menu.game.getMainHero().sprite.getState().id == 4) {
                  menu.slotFlags[1] = true;
                  menu.slotSprites[1].play(0, -1);
                  break;
               }
               if (menu.game.getMainHero().sprite.getState().id == 5) {
                  menu.slotFlags[0] = true;
                  menu.slotSprites[0].play(0, -1);
                  break;
               }
               if (menu.game.getMainHero().sprite.getState().id == 6) {
                  menu.slotFlags[2] = true;
                  menu.slotSprites[2].play(0, -1);
                  break;
               }
               if (menu.game.getMainHero().sprite.getState().id == 7) {
                  menu.slotFlags[3] = true;
                  menu.slotSprites[3].play(0, -1);
                  break;
               }
               // Reached only when no hero sprite state id 4 to 7 matched; all hint sprites fall
               // back to animation 1. The loop runs to slotFlags.length but indexes slotSprites,
               // so slotSprites needs at least that many entries.
               for (int i = 0; i < menu.slotFlags.length; i++) {
                  menu.slotSprites[i].play(1, -1);
               }
            }
            break;
         // Once questStarted is 1, a single hint is drawn 70 pixels above the hero and loops
         // animation 2.
         case 1:
            {
               int hx = menu.game.getMainHero().posX - menu.game.camera.camX;
               int hy = menu.game.getMainHero().posY - 70 - menu.game.camera.camY;
               menu.slotSprites[0].draw(g, hx, hy);
               menu.text.drawText(g, "5", hx, hy, TextPainter.TYPE_LARGE, 3);
               menu.slotSprites[0].play(2, -1);
               break;
            }
         default:
            break;
         }

         // mini map
         if (menu.miniMapImage == null) {
            // The mini map image is loaded the first time it is needed, then reused until
            // releaseMiniMap.
            menu.loadMiniMap();
         }
         // Anchor 24 is TOP | RIGHT in the MIDP Graphics constants, so the mini map hangs from the
         // top right corner.
         g.drawImage(menu.miniMapImage, Game.screenW, 0, 24);
         BaseActor dot = menu.game.camera.actors.head;
         // The mini map uses 2 pixels per tile, so its left edge is mapCols * 2 from the right. An
         // actor in tile column 5, row 3 gets its dot at (left + 10, 6).
         int left = Game.screenW - (menu.game.camera.mapCols << 1);
         for (; dot != null; dot = dot.next) {
            if (dot.visible) {
               // Team 2 is a yellow 2 by 2 dot, team 3 a red 2 by 2 dot, team 1 a blue 4 by 4 dot
               // shifted one pixel up and left so it centres on the same spot; other teams draw
               // nothing.
               if (dot.team == 2) {
                  g.setColor(16776960);
                  g.fillRect(left + (dot.posX / MapView.tileSize << 1), dot.posY / MapView.tileSize << 1, 2, 2);
               } else if (dot.team == 3) {
                  g.setColor(16711680);
                  g.fillRect(left + (dot.posX / MapView.tileSize << 1), dot.posY / MapView.tileSize << 1, 2, 2);
               } else if (dot.team == 1) {
                  g.setColor(255);
                  g.fillRect(left + (dot.posX / MapView.tileSize << 1) - 1, (dot.posY / MapView.tileSize << 1) - 1, 4, 4);
               }
            }
         }

         // status bars
         if (menu.moveState != 6) {
            // Boxes 0, 1 and 2 are the exp, mp and hp bars. Each bar is menu.icon drawn under a
            // clip whose width is value * box width / maximum; hp 30 of 120 in a 60 wide box shows
            // 15 pixels. The vertical offsets -14, -7 and -21 pick which strip of the icon shows
            // through.
            menu.mainTabSprite.draw(g, Game.screenW >> 1, Game.screenH >> 1);
            Rect box;
            if ((box = menu.mainTabSprite.getBoxes().getBox(0)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               // A zero experience requirement shows a full exp bar instead of dividing by zero;
               // the mp and hp bars divide by maxMp and maxHp directly.
               if (hero.controller.getExpToLevel() != 0) {
                  g.setClip(box.x + (Game.screenW >> 1), box.y + (Game.screenH >> 1), hero.controller.exp * box.width / hero.controller.getExpToLevel(), box.height);
               } else {
                  g.setClip(box.x + (Game.screenW >> 1), box.y + (Game.screenH >> 1), box.width, box.height);
               }
               g.drawImage(menu.icon, box.x + (Game.screenW >> 1), box.y + (Game.screenH >> 1) - 14, 20);
               menu.text.drawText(g, Integer.toString(hero.controller.exp), box.x + (Game.screenW + box.width >> 1), box.y + (Game.screenH + box.height >> 1), TextPainter.TYPE_SMALL, 3);
            }
            Rect box2;
            if ((box2 = menu.mainTabSprite.getBoxes().getBox(1)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               g.setClip(box2.x + (Game.screenW >> 1), box2.y + (Game.screenH >> 1), hero.controller.mp * box2.width / hero.controller.maxMp(), box2.height);
               g.drawImage(menu.icon, box2.x + (Game.screenW >> 1), box2.y + (Game.screenH >> 1) - 7, 20);
               menu.text.drawText(g, Integer.toString(hero.controller.mp), box2.x + (Game.screenW + box2.width >> 1), box2.y + (Game.screenH + box2.height >> 1), TextPainter.TYPE_SMALL, 3);
            }
            Rect box3;
            if ((box3 = menu.mainTabSprite.getBoxes().getBox(2)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               g.setClip(box3.x + (Game.screenW >> 1), box3.y + (Game.screenH >> 1), hero.controller.hp * box3.width / hero.controller.maxHp(), box3.height);
               g.drawImage(menu.icon, box3.x + (Game.screenW >> 1), box3.y + (Game.screenH >> 1) - 21, 20);
               menu.text.drawText(g, Integer.toString(hero.controller.hp), box3.x + (Game.screenW + box3.width >> 1), box3.y + (Game.screenH + box3.height >> 1), TextPainter.TYPE_SMALL, 3);
            }
            // Restores the full-screen clip that the bars narrowed.
            g.setClip(0, 0, Game.screenW, Game.screenH);
         }

         // quick slots
         if (menu.actionState != 6) {
            // Slots 0 to 3 draw a spell icon picked from the spellIcon sheet by the command's kind
            // times spellSize, clipped to one icon, then let the command draw its cooldown overlay
            // over the box. Their key labels 1, 3, 7 and 9 hang from the box's top right corner.
            menu.mapTabSprite.draw(g, Game.screenW >> 1, Game.screenH >> 1);
            Rect box;
            if ((box = menu.mapTabSprite.getBoxes().getBox(0)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               int slotItem;
               if ((slotItem = hero.controller.hotkeys[0]) != -1) {
                  g.setClip(box.x + (Game.screenW >> 1), box.y + (Game.screenH >> 1), menu.spellSize, menu.spellSize);
                  g.drawImage(menu.spellIcon, box.x + (Game.screenW >> 1) - hero.controller.commands[slotItem].getKind() * menu.spellSize, box.y + (Game.screenH >> 1), 20);
                  hero.controller.commands[slotItem].draw(g, menu.cooldownImage, box.x + (Game.screenW >> 1), box.y + (Game.screenH >> 1), box.width, box.height);
               }
               menu.text.drawText(g, Integer.toString(1), box.x + (Game.screenW >> 1) + box.width, box.y + (Game.screenH >> 1), TextPainter.TYPE_DIGIT, 24);
            }
            Rect box2;
            if ((box2 = menu.mapTabSprite.getBoxes().getBox(1)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               int slotItem;
               if ((slotItem = hero.controller.hotkeys[1]) != -1) {
                  g.setClip(box2.x + (Game.screenW >> 1), box2.y + (Game.screenH >> 1), menu.spellSize, menu.spellSize);
                  g.drawImage(menu.spellIcon, box2.x + (Game.screenW >> 1) - hero.controller.commands[slotItem].getKind() * menu.spellSize, box2.y + (Game.screenH >> 1), 20);
                  hero.controller.commands[slotItem].draw(g, menu.cooldownImage, box2.x + (Game.screenW >> 1), box2.y + (Game.screenH >> 1), box2.width, box2.height);
               }
               menu.text.drawText(g, Integer.toString(3), box2.x + (Game.screenW >> 1) + box2.width, box2.y + (Game.screenH >> 1), TextPainter.TYPE_DIGIT, 24);
            }
            Rect box3;
            if ((box3 = menu.mapTabSprite.getBoxes().getBox(2)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               int slotItem;
               if ((slotItem = hero.controller.hotkeys[2]) != -1) {
                  g.setClip(box3.x + (Game.screenW >> 1), box3.y + (Game.screenH >> 1), menu.spellSize, menu.spellSize);
                  g.drawImage(menu.spellIcon, box3.x + (Game.screenW >> 1) - hero.controller.commands[slotItem].getKind() * menu.spellSize, box3.y + (Game.screenH >> 1), 20);
                  hero.controller.commands[slotItem].draw(g, menu.cooldownImage, box3.x + (Game.screenW >> 1), box3.y + (Game.screenH >> 1), box3.width, box3.height);
               }
               menu.text.drawText(g, Integer.toString(7), box3.x + (Game.screenW >> 1) + box3.width, box3.y + (Game.screenH >> 1), TextPainter.TYPE_DIGIT, 24);
            }
            Rect box4;
            if ((box4 = menu.mapTabSprite.getBoxes().getBox(3)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               int slotItem;
               if ((slotItem = hero.controller.hotkeys[3]) != -1) {
                  g.setClip(box4.x + (Game.screenW >> 1), box4.y + (Game.screenH >> 1), menu.spellSize, menu.spellSize);
                  g.drawImage(menu.spellIcon, box4.x + (Game.screenW >> 1) - hero.controller.commands[slotItem].getKind() * menu.spellSize, box4.y + (Game.screenH >> 1), 20);
                  hero.controller.commands[slotItem].draw(g, menu.cooldownImage, box4.x + (Game.screenW >> 1), box4.y + (Game.screenH >> 1), box4.width, box4.height);
               }
               menu.text.drawText(g, Integer.toString(9), box4.x + (Game.screenW >> 1) + box4.width, box4.y + (Game.screenH >> 1), TextPainter.TYPE_DIGIT, 24);
            }
            Rect box5;
            if ((box5 = menu.mapTabSprite.getBoxes().getBox(4)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               int slotItem;
               if ((slotItem = hero.controller.hotkeys[4]) != -1) {
                  g.setClip(box5.x + (Game.screenW >> 1), box5.y + (Game.screenH >> 1), menu.spellSize, menu.spellSize);
                  // Slots 4 and 5 use fixed sheet columns 4 and 5 and the potion cooldowns, and
                  // show the item's remaining count at the box's bottom edge.
                  g.drawImage(menu.spellIcon, box5.x + (Game.screenW >> 1) - 4 * menu.spellSize, box5.y + (Game.screenH >> 1), 20);
                  hero.controller.hpPotion.draw(g, menu.cooldownImage, box5.x + (Game.screenW >> 1), box5.y + (Game.screenH >> 1), box5.width, box5.height);
                  // Anchor 33 is BOTTOM | HCENTER, so the count is centred on the box's right edge
                  // and sits above its bottom line.
                  menu.text.drawText(g, new StringBuffer().append("").append(Game.items[slotItem].count).toString(), box5.x + (Game.screenW >> 1) + box5.width, box5.y + (Game.screenH >> 1) + box5.height, TextPainter.TYPE_SMALL, 33);
               }
               menu.text.drawText(g, "*", box5.x + (Game.screenW >> 1) + box5.width, box5.y + (Game.screenH >> 1), TextPainter.TYPE_DIGIT, 24);
            }
            Rect box6;
            if ((box6 = menu.mapTabSprite.getBoxes().getBox(5)) != null) {
               PlayerPiece hero = (PlayerPiece) menu.game.getMainHero();
               int slotItem;
               if ((slotItem = hero.controller.hotkeys[5]) != -1) {
                  g.setClip(box6.x + (Game.screenW >> 1), box6.y + (Game.screenH >> 1), menu.spellSize, menu.spellSize);
                  g.drawImage(menu.spellIcon, box6.x + (Game.screenW >> 1) - 5 * menu.spellSize, box6.y + (Game.screenH >> 1), 20);
                  hero.controller.mpPotion.draw(g, menu.cooldownImage, box6.x + (Game.screenW >> 1), box6.y + (Game.screenH >> 1), box6.width, box6.height);
                  menu.text.drawText(g, new StringBuffer().append("").append(Game.items[slotItem].count).toString(), box6.x + (Game.screenW >> 1) + box6.width, box6.y + (Game.screenH >> 1) + box6.height, TextPainter.TYPE_SMALL, 33);
               }
               menu.text.drawText(g, "#", box6.x + (Game.screenW >> 1) + box6.width, box6.y + (Game.screenH >> 1), TextPainter.TYPE_DIGIT, 24);
            }
         }
         // The monster hp bar, combo counter and low health warning all draw over the quick slots.
         menu.drawMonsterHpBar(g);

         // combo counter
         if (menu.comboCount > 0) {
            Rect box;
            if ((box = menu.comboSprite.getBoxes().getBox(0)) != null) {
               menu.comboSprite.draw(g, Game.screenW >> 1, Game.screenH >> 1);
               DamageNumber.drawNumber(g, menu.comboCount, box.x + (Game.screenW >> 1) + box.width, box.y + (box.height + Game.screenH >> 1), menu.comboCount != menu.shownComboCount ? 1 : 0, 10);
            }
            // A new combo value plays animation 0 once. When it finishes, shownComboCount catches up and
            // animation 1 loops until the count changes again.
            menu.comboSprite.play(menu.comboCount != menu.shownComboCount ? 0 : 1, menu.comboCount != menu.shownComboCount ? 1 : -1);
            if (menu.comboSprite.isFinished()) {
               menu.shownComboCount = menu.comboCount;
            }
         }

         // low health warning below a fifth of the maximum
         if (((PlayerPiece) menu.game.getMainHero()).controller.hp < ((PlayerPiece) menu.game.getMainHero()).controller.maxHp() / 5) {
            menu.lowHpWarningSprite.draw(g, Game.screenW >> 1, Game.screenH >> 1);
            menu.lowHpWarningSprite.play(0, -1);
         }
         // The four menus draw last in this order, so the main menu ends up over the map select,
         // shop and battle menu.
         menu.drawBattleMenu(g);
         menu.drawShop(g);
         menu.drawMapSelect(g);
         menu.drawMainMenu(g);
         // With Config.showBoxes, each zone's bounds are outlined in screen space; setColor uses
         // the low 24 bits, which are pure blue here.
         if (Config.showBoxes) {
            for(int i = 0; i < this.camera.zones.size(); ++i) {
                Zone zone = (Zone)this.camera.zones.elementAt(i);
                g.setColor(-16776961);
                g.drawRect(zone.bounds.x - this.camera.camX, zone.bounds.y - this.camera.camY, zone.bounds.width, zone.bounds.height);
            }

         }

         // The map banner is drawn at the left edge, 40 pixels down, unless the map select is
         // open.
         if(!this.menu.mapSelectOpen) {
             UiDraw.drawOutlinedText(g, this.camera.banner, 0, 40, 20, 0, 16777215);
         }
         break;
      case 1:
         // The failure screen draws only the hero sprite at the screen centre with a title near
         // the top and a return prompt near the bottom; the world is not drawn.
         this.getMainHero().sprite.draw(g, Game.screenW >> 1, Game.screenH >> 1);
         g.setFont(Game.bigFont);
         UiDraw.drawOutlinedText(g, "游戏失败", Game.screenW / 2, 20, 17, -16777216, -65536);
         g.setFont(Game.font);
         UiDraw.drawOutlinedText(g, "按5键返回主菜单", Game.screenW / 2, Game.screenH - 20, 17, -16777216, -65536);
      }

   }

   /**
    * Starting a new game from defaults only needs the heroes and global counters reset.
    */
   public final void initDefaultStart() {
       if (Config.debug) {
           System.out.println("MapManager.initDefaultStart()");
       }
       this.resetHeroes();
   }

   /**
    * Zeroes every item count and counter, clears pending events and the object list, then rebuilds
    * the hero array and disables every wanderer.
    */
   public final void resetHeroes() {
      for (int i = 0; i < Game.items.length; i++) Game.items[i].count = 0;
      for (int i = 0; i < Game.counters.length; i++) Game.counters[i].value = 0;
      Game.pendingEvents.clear();
      ObjectList.reset();
       // The array is maxHeroes long, but only slot 0 is created here.
       this.heroes = new PlayerPiece[this.maxHeroes];
       this.heroes[0] = new PlayerPiece(0, null, this.spriteFactory, this.camera);
       // Heroes are hidden first; setMainHero then makes the leader visible again, so after this
       // call only the leader is shown.
       this.heroes[0].visible = false;
       Game.mainHero = this.heroes[0];
       for (int i = 0; i < this.heroes.length; i++) {
           this.heroes[i].visible = false;
       }
       // heroIndex is not reset here, so the leader is whatever index was last chosen, 0 on first
       // use.
       this.setMainHero(this.heroIndex);
       for (int i = 0; i < Game.wanderers.length; i++) {
           Game.wanderers[i].setEnabled(false);
       }
   }

   /**
    * Needs resetHeroes first, because it passes heroes[heroIndex] into the map load. The map path
    * is "/" followed by Config.mapName, and the start script runs after the map has been entered.
    */
   public final void startNewGame() {
      ObjectList.enter(ObjectList.load(new StringBuffer().append("/").append(Config.mapName).toString(), this.heroes[this.heroIndex], true));
      GameUtil.begin(this.canvas, Config.initScript, 0, 0);
   }

   /**
    * Puts the main hero back to action 8 with no targets, and clears damage numbers, floating
    * texts, drops and Game.effects.
    */
   public final void clearBattleState() {
      PlayerPiece hero = (PlayerPiece) this.getMainHero();
      // actionTimer 0 cancels a lift that update started by setting it to 8, and state 0 is the
      // state update requires before starting one.
      hero.actionTimer = 0;
      hero.state = 0;
      hero.setSpeed(8);
      hero.target = null;
      hero.targetGroup = null;
      this.effects.removeAllElements();
      this.floatingTexts.removeAllElements();
      EffectList drops = this.dropList;
      // Only dropList is emptied here; drops still on the camera's actor list stay there.
      while (0 < drops.effects.size()) {
         drops.effects.removeElementAt(0);
      }
      drops.effects.removeAllElements();
      Game.effects.removeAllElements();
   }

   /**
    * After release, menu, effects, floatingTexts, messageBoard and dropList are null, so update
    * and render in state 0 fail until init runs again; the static instance still points at this
    * object.
    */
   public final void release() {
      this.canvas.shutdown();
      this.camera.clear();

      for(int i = 0; i < this.icons.length; ++i) {
         this.icons[i] = null;
      }

      this.icons = null;
      // Each menu resource is released where it has a release method and then nulled; the null
      // checks let this run when a resource was never loaded.
      this.menu.releaseMiniMap();
      GameMenu menu;
      if((menu = this.menu).text != null) {
         menu.text.release();
         menu.text = null;
      }

      if(menu.mainTabSprite != null) {
         menu.mainTabSprite.release();
         menu.mainTabSprite = null;
      }

      if(menu.mapTabSprite != null) {
         menu.mapTabSprite.release();
         menu.mapTabSprite = null;
      }

      if(menu.icon != null) {
         menu.icon = null;
      }

      if(menu.statusSprite != null) {
         menu.statusSprite.release();
         menu.statusSprite = null;
      }

      if(menu.levelSprite != null) {
         menu.levelSprite.release();
         menu.levelSprite = null;
      }

      if(menu.starSprite != null) {
         menu.starSprite.release();
         menu.starSprite = null;
      }

      if(menu.scrollSprite != null) {
         menu.scrollSprite.release();
         menu.scrollSprite = null;
      }

      if(menu.cursorSprite != null) {
         menu.cursorSprite.release();
         menu.cursorSprite = null;
      }

      if(menu.selectSprite != null) {
         menu.selectSprite.release();
         menu.selectSprite = null;
      }

      if(menu.checkSprite != null) {
         menu.checkSprite.release();
         menu.checkSprite = null;
      }

      if(menu.menuCursorSprite != null) {
         menu.menuCursorSprite.release();
         menu.menuCursorSprite = null;
      }

      if(menu.confirmPanel != null) {
         menu.confirmPanel.release();
         menu.confirmPanel = null;
      }

      if(menu.hotkeyPanel != null) {
         menu.hotkeyPanel.release();
         menu.hotkeyPanel = null;
      }

      if(menu.sellPanel != null) {
         menu.sellPanel.release();
         menu.sellPanel = null;
      }

      if(menu.musicPanel != null) {
         menu.musicPanel.release();
         menu.musicPanel = null;
      }

      if(menu.itemMenuPanel != null) {
         menu.itemMenuPanel.release();
         menu.itemMenuPanel = null;
      }

      if(menu.saveSprite != null) {
         menu.saveSprite.release();
         menu.saveSprite = null;
      }

      if(menu.saveCursorSprite != null) {
         menu.saveCursorSprite.release();
         menu.saveCursorSprite = null;
      }

      if(menu.archiveChoicePanel != null) {
         menu.archiveChoicePanel.release();
         menu.archiveChoicePanel = null;
      }

      if(menu.helpPanel != null) {
         menu.helpPanel.release();
         menu.helpPanel = null;
      }

      if(menu.spellIcon != null) {
         menu.spellIcon = null;
      }

      if(menu.iconSheet != null) {
         menu.iconSheet = null;
      }

      if(menu.cooldownImage != null) {
         menu.cooldownImage = null;
      }

      if(menu.slotSprites != null) {
         for (int i = 0; i < menu.slotSprites.length; i++) {
            if (menu.slotSprites[i] != null) {
               menu.slotSprites[i].release();
               menu.slotSprites[i] = null;
            }
         }
         menu.slotSprites = null;
      }

      if(menu.mapSprite != null) {
         menu.mapSprite.release();
         menu.mapSprite = null;
      }

      if(menu.mapIconSprites != null) {
         for (int i = 0; i < menu.mapIconSprites.length; i++) {
            if (menu.mapIconSprites[i] != null) {
               menu.mapIconSprites[i].release();
               menu.mapIconSprites[i] = null;
            }
         }
         menu.mapIconSprites = null;
      }

      if(menu.mapLabelSprites != null) {
         for (int i = 0; i < menu.mapLabelSprites.length; i++) {
            if (menu.mapLabelSprites[i] != null) {
               menu.mapLabelSprites[i].release();
               menu.mapLabelSprites[i] = null;
            }
         }
         menu.mapLabelSprites = null;
      }

      if(menu.mapPositions != null) {
         menu.mapPositions = null;
      }

      if(menu.mapNames != null) {
         menu.mapNames = null;
      }

      if(menu.menuBgSprite != null) {
         menu.menuBgSprite.release();
         menu.menuBgSprite = null;
      }

      if(menu.shopSprite != null) {
         menu.shopSprite.release();
         menu.shopSprite = null;
      }

      if(menu.buySprite != null) {
         menu.buySprite.release();
         menu.buySprite = null;
      }

      if(menu.bagItems != null) {
         menu.bagItems = null;
      }

      if(menu.confirmSprite != null) {
         menu.confirmSprite.release();
         menu.confirmSprite = null;
      }

      menu.tickPending = false;
      menu.tickCount = 0;
      if(menu.tipSprite != null) {
         menu.tipSprite.release();
         menu.tipSprite = null;
      }

      if(menu.bossHpImage != null) {
         menu.bossHpImage = null;
      }

      if(menu.comboSprite != null) {
         menu.comboSprite.release();
         menu.comboSprite = null;
      }

      if(menu.lowHpWarningSprite != null) {
         menu.lowHpWarningSprite.release();
         menu.lowHpWarningSprite = null;
      }

      // The menu itself is dropped only after all its resources are released.
      menu.noSaveMapNames = null;
      this.menu = null;
      DamageNumber.unloadImages();
      // Vectors are emptied before being dropped, and the static DamageNumber images go with them.
      this.effects.removeAllElements();
      this.effects = null;
      this.floatingTexts.removeAllElements();
      this.floatingTexts = null;
      this.spawner = null;
      this.aiController = null;
      this.triggers = null;
      MessageBoard board;
      (board = this.messageBoard).entries.removeAllElements();
      board.entries = null;
      this.messageBoard = null;
      EffectList drops;
      DroppedItem drop;
      // Removes drops one at a time from the front until the list is empty.
      for(drops = this.dropList; drops.effects.size() > 0; drops.effects.removeElementAt(0)) {
         drop = (DroppedItem)drops.effects.elementAt(0);
      }

      drops.effects.removeAllElements();
      drops.effects = null;
      this.dropList = null;
   }

   /**
    * Must run after the constructor and before update or render in state 0, since both read the
    * menu, effect lists, spawner, message board and drop list created here.
    */
   public final void init() {
      this.camera.prepare();
      this.icons = new Image[2];

      for(int i = 0; i < this.icons.length; ++i) {
         this.icons[0] = ImageLoader.loadImage("/c05");
         this.icons[1] = ImageLoader.loadImage("/c09");
      }

      // The menu is built after the camera is prepared and receives this world.
      this.menu = new GameMenu(this);
      DamageNumber.loadImages();
      // Both vectors start with room for one element and grow by one at a time.
      this.effects = new Vector(1, 1);
      this.floatingTexts = new Vector(1, 1);
      this.spawner = new Spawner(this);
      this.aiController = new PlayerSlot(this);
      this.triggers = new TriggerList(this);
      this.messageBoard = new MessageBoard();
      this.dropList = new EffectList();
      System.out.println("???????");
   }

   /**
    * Clears each hero's inbox and outbox, checked through inbox alone, and zeroes cooldown and
    * moveDelay. A zero cooldown is one of the conditions update needs before it reads hero input.
    */
   public final void clearHeroLists() {
      for (int i = 0; i < this.heroes.length; i++) {
          BaseActor actor = this.heroes[i];
          if (actor.inbox != null) {
              actor.inbox.removeAllElements();
              actor.outbox.removeAllElements();
          }
          actor.cooldown = 0;
          actor.moveDelay = 0;
      }
  }

   /**
    * effects holds only DamageNumber and floatingTexts only FloatingText, as update and render
    * cast them; both are null before init and after release.
    */
   private Vector effects;
   private Vector floatingTexts;

   /**
    * The new number is updated each tick by update and removed there once dead.
    */
   public final void addEffect(int value, int x, int y, int dir, int size, int imageIndex) {
      this.effects.addElement(new DamageNumber(value, x, y, dir, size, imageIndex));
   }

   /**
    * The new text plays its action animation once in update and is removed when that finishes.
    */
   public final void addFloatingText(int x, int y, int action) {
      this.floatingTexts.addElement(new FloatingText(x, y, action));
   }

   /**
    * Every hero is placed on the same point, so followers start stacked on the leader.
    */
   public final void setHeroPosition(int x, int y) {
      for(int i = 0; i < this.heroes.length; ++i) {
         this.heroes[i].setPosition(x, y);
      }

   }

   /**
    * The first pass clears prev and next on every hero before any is re-added, so no hero brings a
    * link from an older list into the handler. The second pass resets each hero and adds them in
    * array order.
    */
   public final void refreshHeroes(HeroHandler handler) {
      for(int i = 0; i < this.heroes.length; ++i) {
         this.heroes[i].prev = null;
         this.heroes[i].next = null;
      }

      for(int i = 0; i < this.heroes.length; ++i) {
         this.heroes[i].reset();
         handler.add(this.heroes[i]);
      }
   }

   /**
    * The format is heroIndex, one visibility flag per hero, then the camera's own data. The hero
    * count is not stored, so loading needs a hero array of the same length.
    */
   public final void saveState(SaveWriter out) {
      out.writeInt(this.heroIndex);

      for(int i = 0; i < this.heroes.length; ++i) {
         out.writeBoolean(this.heroes[i].visible);
      }

      this.camera.saveState(out);
   }

   /**
    * Reads in the order saveState writes. setMainHero rebuilds the follow chain and makes the
    * leader visible whatever its saved flag said.
    */
   public final void loadState(DataInputStream stream) throws IOException {
      this.heroIndex = stream.readInt();

      for(int i = 0; i < this.heroes.length; ++i) {
         this.heroes[i].visible = stream.readBoolean();
      }

      this.setMainHero(this.heroIndex);
      this.camera.loadState(stream);
   }

    /**
     * Length of the hero array built by resetHeroes.
     */
    private int maxHeroes = 1;
    /**
     * effectType selects the weather (0 none, 1 rain, 2 snow, 3 fog); effectCount scales how many
     * particles it has and effectSpeed feeds each type's speed or slant.
     */
    private int effectType, effectCount, effectSpeed;
    private int particleCount, particleLength, particleSpread, particleWidth;
    private int[] rainX, rainY, rainTimers;
    private boolean[] snowMovesLeft;
    private int[] snowX, snowY, snowSpeed, snowDrift, snowSize;
    private int snowTick;
    private Image fogTile, fogImageA, fogImageB;
    private int[] fogX, fogY;
    private boolean[] fogVariant;
    private int fogSpeed;
    private int gustTimer, windDirection;

    /**
     * First drops the arrays of the previous type, chosen by the old effectType, then stores the
     * new settings and allocates for the new type. Types other than 1 to 3 allocate nothing, and
     * render then draws no weather.
     */
    public final void setWeather(int type, int count, int spdParam) {
        switch (this.effectType) {
        case 1: rainX = null; rainY = null; rainTimers = null; break;
        case 2: snowX = null; snowY = null; snowSpeed = null; snowDrift = null; snowSize = null; break;
        case 3: fogX = null; fogY = null; fogVariant = null; fogTile = null; fogImageA = null; fogImageB = null; break;
        }
        this.effectType = type;
        this.effectCount = count;
        this.effectSpeed = spdParam;
        switch (this.effectType) {
        case 1:
            // Rain uses count * 10 streaks; count 3 gives 30. The spread is 30 - |speed| * 5, so
            // speed 2 gives lengths of 10 plus up to 19, and speed also sets the slant: a streak
            // of 20 at speed 2 leans 4 pixels.
            this.particleCount = this.effectCount * 10;
            this.particleLength = 10;
            this.particleSpread = 30 - Math.abs(this.effectSpeed) * 5;
            this.particleWidth = this.effectSpeed;
            this.rainX = new int[this.particleCount];
            this.rainY = new int[this.particleCount];
            this.rainTimers = new int[this.particleCount];
            // Splash timers start at random values so the first splashes are staggered.
            for (int i = 0; i < this.particleCount; i++) this.rainTimers[i] = ImageLoader.next() % 3;
            break;
        case 2:
            // Snow uses count * 64 flakes; count 3 gives 192, each with a random position,
            // direction, speed, drift and size.
            this.particleCount = this.effectCount << 6;
            this.snowX = new int[this.particleCount];
            this.snowY = new int[this.particleCount];
            this.snowMovesLeft = new boolean[this.particleCount];
            this.snowSpeed = new int[this.particleCount];
            this.snowDrift = new int[this.particleCount];
            this.snowSize = new int[this.particleCount];
            for (int i = 0; i < this.snowX.length; i++) {
                this.snowX[i] = ImageLoader.next() % Game.screenW;
                this.snowY[i] = ImageLoader.next() % Game.screenH;
                this.snowMovesLeft[i] = ImageLoader.rng.nextInt() % 2 == 0;
                this.snowSpeed[i] = ImageLoader.next() % 2 + this.effectSpeed;
                this.snowDrift[i] = 1 + ImageLoader.next() % 2;
                this.snowSize[i] = ImageLoader.next() % 3 < 1 ? 1 : 0;
            }
            break;
        case 3:
            // Fog reloads its three images every time fog is selected, and switching to another
            // type nulls them.
            this.fogTile = ImageLoader.loadImage("/fog.png");
            this.fogImageA = ImageLoader.loadImage("/fog01.png");
            this.fogImageB = ImageLoader.loadImage("/fog02.png");
            // Fog uses count * 2 patches; count 3 gives 6, each with a random position and one of
            // the two patch images.
            this.particleCount = this.effectCount << 1;
            this.fogSpeed = this.effectSpeed;
            this.fogX = new int[this.particleCount];
            this.fogY = new int[this.particleCount];
            this.fogVariant = new boolean[this.particleCount];
            for (int i = 0; i < this.particleCount; i++) {
                this.fogX[i] = ImageLoader.random(Game.screenW);
                this.fogY[i] = ImageLoader.random(Game.screenH);
                this.fogVariant[i] = ImageLoader.coin();
            }
            break;
        }
    }

}
