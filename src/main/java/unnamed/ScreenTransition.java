/*
 * Draws two kinds of full-screen black wipe on a 240x320 area. The first is a grid fade. start
 * picks its direction, update moves progress between 0 and 10, and drawFade sizes a grid of
 * rectangles from progress and finished. The second is drawPhase, a state machine keyed by phase
 * that draws a frame and advances the wipe in the same call. timer grows on each call and is
 * copied into offset, which the strip loops turn into staggered band or column sizes. Closing
 * phases cover the screen, change game state in Player, Story, QuestManager and ResourceLoader,
 * then hand over to opening phase 1 or 3 or to idle phase 0.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ScreenTransition {
   /**
    * Chooses the fade direction. An odd id fades to black with progress counting up. Any other
    * value counts down, including -1 and negative odd ids, because Java's % keeps the sign.
    * drawFade skips -1 entirely.
    */
   public static int transitionId;
   /**
    * Fade step from 0 to 10, which drawFade maps to a 16.16 fixed-point scale where 65536 is a
    * full cell.
    */
   public static int progress;
   /**
    * active gates update. finished is set once progress reaches its end, and it switches drawFade
    * from the grid to its final frame.
    */
   public static boolean active;
   public static boolean finished;
   /**
    * Wipe state read by drawPhase. 0 is idle, and each closing phase sets its successor itself
    * when it completes.
    */
   public static int phase = 0;
   /**
    * Frame counter of the current phase. It advances by 2 per drawPhase call (by 4 in phase 14)
    * and is copied into offset at the end of each call.
    */
   public static int timer = 0;
   /**
    * Strip inset for the current frame. The strip loops change it per strip, so the end checks
    * test its value after the loop, not timer.
    */
   public static int offset;

   static {
      new Random();
   }

   /**
    * Puts the fade into a no-op state. drawFade skips id -1. Because -1 % 2 is -1, the first
    * update takes the counting-down branch, drops progress to -1, clamps it to 0 and ends the fade
    * at once.
    */
   public static final void reset() {
      transitionId = -1;
      progress = 0;
      active = true;
      finished = false;
   }

   /**
    * Odd ids start at 0 and rise; all other ids start at 10 and fall.
    */
   public static final void start(int id) {
      transitionId = id;
      progress = 10;
      if(id % 2 == 1) {
         progress = 0;
      }

      active = true;
      finished = false;
   }

   /**
    * Moves progress one step per call. Counting up from 0 finishes on the 10th call with progress
    * 10. Counting down from 10 finishes on the 11th call, when progress would reach -1 and is
    * clamped to 0.
    */
   public static final void update() {
      if(active) {
         if(transitionId % 2 == 1) {
            ++progress;
            if(progress >= 10) {
               finished = true;
               active = false;
               progress = 10;
            }
         } else {
            --progress;
            if(progress < 0) {
               finished = true;
               active = false;
               progress = 0;
            }
         }
      }

   }

   /**
    * Draws a 20 by 15 grid of black cells over the screen, each anchored at its slot's top-left
    * corner and scaled by progress. Once finished, it fills the whole screen for odd ids and draws
    * nothing otherwise.
    */
   public static final void drawFade(Graphics g) {
      if(transitionId != -1) {
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         // Example: progress 5 gives 5*65536/10 = 32768, which is half size.
         int scale = progress * 65536 / 10;
         scale = Math.min(scale, 65536);
         if(!finished) {
            for(int h = 0; h < 15; ++h) {
               for(int w = 0; w < 20; ++w) {
                  int x = w * 240 / 20;
                  // Row slots come from integer division, so they are 21 or 22 pixels tall: rows 0
                  // and 1 are 21, and row 2 runs from 42 to 64, so it is 22. Column slots are
                  // always 12 wide.
                  int y = h * 320 / 15;
                  int cellW = (w + 1) * 240 / 20 - x;
                  int cellH = (h + 1) * 320 / 15 - y;
                  // The extra term grows with h*w, so cells lower and further right reach full
                  // size first. At progress 5, cell h=4, w=8 gets 32768 + 2*32768*32/64 = 65536
                  // and is full, while cell 0,0 stays at half size, 6 by 10 pixels. The largest
                  // product, 2*65536*266, still fits in an int.
                  int cellScale = scale + 2 * scale * (h * w) / 64;
                  cellScale = Math.min(cellScale, 65536);
                  cellW = cellW * cellScale / 65536;
                  cellH = cellH * cellScale / 65536;
                  g.fillRect(0 + x, 0 + y, cellW, cellH);
               }
            }
         } else if(transitionId % 2 == 1) {
            g.fillRect(0, 0, 240, 320);
         }

      }
   }

   /**
    * shortStep restarts at true on every call, so the per-strip change to offset alternates 1, 2,
    * 1, 2. That makes a staircase: after 14 strips offset has moved by 21, and after 11 strips by
    * 16.
    */
   public static final void drawPhase(Graphics g) {
      boolean shortStep = true;
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      int y;
      int i;
      int x;
      switch(phase) {
      // Opening wipe after phases 2 and 10. It draws 14 bands from y 312 up to 0, each 38 - offset
      // tall and starting 20 above its slot. offset grows per band, so higher bands thin first,
      // and a band draws nothing once its height is zero or less.
      case 1:
         y = 312;

         for(i = 0; i < 14; ++i) {
            g.fillRect(0, y + offset - 20, 240, 38 - offset);
            offset += shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            y -= 24;
         }

         // Here offset is timer + 21. Entered with timer 2, it first reaches 50 at timer 30, after
         // 15 calls. The zeroing is overwritten by timer just below, and the next call falls into
         // default, which clears both.
         if(offset >= 50) {
            offset = 0;
            phase = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Closing wipe from the top. It draws 14 bands of height offset at y 0, 24 and so on up to
      // 312, each 1 or 2 pixels shorter than the one above and floored at 0.
      case 2:
         y = 0;

         for(i = 0; i < 14; ++i) {
            g.fillRect(0, y, 240, offset);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            y += 24;
         }

         // After the loop, offset is timer - 21. Starting from timer 0, it first reaches 24 at
         // timer 46; band heights then run from 46 down to 27, all at least 24, so the screen is
         // covered. Completion records the mode, clears the counters and slideOffset, and hands
         // over to phase 1.
         if(offset >= 24) {
            Player.previousMode = Player.currentMode;
            phase = 1;
            timer = 0;
            offset = 0;
            ResourceLoader.slideOffset = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Opening wipe after phases 4, 9, 12 and 14. It draws 11 columns from x 220 down to 0, all
      // of width 30 - offset, shifted by offset - 10 within their 22-pixel slots, so they thin
      // together and vanish from offset 30.
      case 3:
         x = 220;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x + offset - 10, 0, 30 - offset, 320);
            if(offset < 0) {
               offset = 0;
            }

            x -= 22;
         }

         // Ends when timer reaches 50. On that call timer is not advanced, and the next call falls
         // into default.
         if(offset >= 50) {
            phase = 0;
            offset = 0;
         } else {
            timer += 2;
         }

         offset = timer;
         return;
      // Closing wipe from the left. It draws 11 columns of width offset at x 0, 22 and so on up to
      // 220, each 1 or 2 pixels narrower than the one before.
      case 4:
         x = 0;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x, 0, offset, 320);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            x += 22;
         }

         // After the loop, offset is timer - 16, so from timer 0 this first passes at timer 38,
         // with offset 22. Like phase 2, completion records the mode and clears slideOffset, then
         // opens with phase 3.
         if(offset >= 22) {
            offset = 0;
            Player.previousMode = Player.currentMode;
            phase = 3;
            timer = 0;
            ResourceLoader.slideOffset = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Reveal from the bottom. It draws 14 bands of height 24 - offset from y 312 upward, so the
      // lowest band shrinks first. The phase ends at timer 46, when offset after the staircase
      // reaches 24.
      case 5:
         y = 312;

         for(i = 0; i < 14; ++i) {
            g.fillRect(0, y, 240, 24 - offset);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            y -= 24;
         }

         if(offset >= 24) {
            phase = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Reveal from the right. It draws 11 columns of width 22 - offset from x 220 leftward and
      // ends at timer 38, when offset after the staircase reaches 22.
      case 6:
         x = 220;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x, 0, 22 - offset, 320);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            x -= 22;
         }

         if(offset >= 22) {
            phase = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Idle state for phase 0 and for any value without a case. Clearing timer and offset here
      // makes the next wipe start from zero.
      default:
         timer = 0;
         offset = 0;
         return;
      // Closing wipe as a black circle centred on the screen with diameter timer*10. Shift binds
      // more loosely than subtraction, so x is (240 - d) / 2.
      case 8:
         g.setColor(0);
         g.fillArc(240 - timer * 10 >> 1, 320 - timer * 10 >> 1, timer * 10, timer * 10, 0, 360);
         // timer only takes even values, so this first passes at 42, a diameter of 420. That
         // exceeds the 400-pixel screen diagonal (240, 320 and 400 form a right triangle), so the
         // circle covers the screen.
         if(timer >= 41) {
            Player.statusOpen = false;
            ResourceLoader.releasePkResources();
            ResourceLoader.prepareScreen(13);
            ResourceLoader.loadPhizImage();
            // Only the first set event flag is handled per completion. Each clears its flag, sets
            // its stage to 2 and shows the hint, but runs its story script only while its
            // achievement slot is still -1. The stage == 2 tests always hold, since the stage is
            // set just before them.
            if(Story.firstEventBattle) {
               Story.firstEventBattle = false;
               Story.stage1 = 2;
               QuestManager.showHint = true;
               Player.hintText = "Quay l\u1ea1i Nguy\u1ec7t Quang Ti\u1ec5u B\u00edch c\u00f9ng Tiger Lise \u0111\u1ed1i tho\u1ea1i";
               Story.storyStep = -1;
               if(Achievements.unlocked[15] == -1 && Story.stage1 == 2) {
                  Achievements.unlocked[15] = 1;

                  // Fills demoImages slots 1 and 2 from group 13, each named by its index; the
                  // other two branches fill slots 0 to 2.
                  for(int j = 1; j < 3; ++j) {
                     ResourceLoader.demoImages[j] = ResourceLoader.loadImage(13, new StringBuffer().append(j).toString());
                  }

                  Story.scriptPending = true;
                  Story.storyStep = 4;
                  Story.runScript(Story.script1, Story.args1, 3);
                  Player.gameMode = 0;
                  Player.state = 10;
                  Achievements.unlock(15);
               }
            } else if(Story.secondEventBattle) {
               Player.hintText = "Quay l\u1ea1i Nguy\u1ec7t Quang Ti\u1ec5u B\u00edch c\u00f9ng Tiger Lise \u0111\u1ed1i tho\u1ea1i";
               QuestManager.showHint = true;
               Story.secondEventBattle = false;
               Story.stage2 = 2;
               if(Achievements.unlocked[19] == -1 && Story.stage2 == 2) {
                  Achievements.unlocked[19] = 1;

                  for(int j = 0; j < 3; ++j) {
                     ResourceLoader.demoImages[j] = ResourceLoader.loadImage(13, new StringBuffer().append(j).toString());
                  }

                  Story.scriptPending = true;
                  Story.storyStep = 5;
                  Story.runScript(Story.script2, Story.args2, 3);
                  Player.state = 10;
                  Achievements.unlock(19);
               }
            } else if(Story.thirdEventBattle) {
               QuestManager.showHint = true;
               Player.hintText = "Quay l\u1ea1i Nguy\u1ec7t Quang Ti\u1ec5u B\u00edch c\u00f9ng Tiger Lise \u0111\u1ed1i tho\u1ea1i";
               Story.thirdEventBattle = false;
               Story.stage3 = 2;
               QuestManager.questFlag = true;
               if(Achievements.unlocked[25] == -1 && Story.stage3 == 2) {
                  for(int j = 0; j < 3; ++j) {
                     ResourceLoader.demoImages[j] = ResourceLoader.loadImage(13, new StringBuffer().append(j).toString());
                  }

                  Story.scriptPending = true;
                  Story.storyStep = 10;
                  Story.runScript(Story.script3, Story.args3, 3);
                  Player.state = 10;
                  Achievements.unlock(25);
               }
            } else {
               // Counters rise once per actor of the matching type in this battle and are capped
               // at 10; ten is the kill step's end, as the tenth crystal is quest 8's.
               if(QuestManager.currentQuest == 3 && QuestManager.questValues[QuestManager.currentQuest] == 1) {
                  // The hint text is rebuilt for every matching actor, so it ends up showing the
                  // count after the last match.
                  for(i = 0; i < Player.actorCount; ++i) {
                     if(Player.actors[i].typeId == 0) {
                        ++QuestManager.killCount;
                        if(QuestManager.killCount > 10) {
                           QuestManager.killCount = 10;
                        }

                        QuestManager.showHint = true;
                        Player.hintText = new StringBuffer("T\u1ea1i Th\u00ed Luy\u1ec7n S\u01a1n M\u1ea1ch ti\u00eau di\u1ec7t").append(QuestManager.killCount).append("/10 t\u00ean B\u00e1n Th\u00fa Nh\u00e2n").toString();
                     }
                  }
                  // At 10 the quest moves to step 2, and its dialogue replaces the count hint.
                  if(QuestManager.killCount >= 10) {
                     QuestManager.setQuestValue(3, 2);
                     Player.hintText = QuestManager.getDialogue(3, 2);
                  }
               }

               // Quest 5 at step 2 counts two types at once: type 3 feeds secondKillCount and type
               // 2 feeds thirdKillCount, both shown in one hint. It advances to step 3 only when
               // both counts reach 10.
               if(QuestManager.currentQuest == 5 && QuestManager.questValues[QuestManager.currentQuest] == 2) {
                  for(i = 0; i < Player.actorCount; ++i) {
                     if(Player.actors[i].typeId == 3) {
                        ++QuestManager.secondKillCount;
                        if(QuestManager.secondKillCount > 10) {
                           QuestManager.secondKillCount = 10;
                        }

                        Player.hintText = new StringBuffer("\u0110\u00e3 ti\u00eau di\u1ec7t").append(QuestManager.secondKillCount).append("C\u00e1i \u0110\u1ed9c Nha Th\u00fa,").append(QuestManager.thirdKillCount).append("C\u00e1i \u0110\u1ed9c Bi\u00ean B\u1ee9c").toString();
                     }

                     if(Player.actors[i].typeId == 2) {
                        ++QuestManager.thirdKillCount;
                        if(QuestManager.thirdKillCount > 10) {
                           QuestManager.thirdKillCount = 10;
                        }

                        Player.hintText = new StringBuffer("\u0110\u00e3 ti\u00eau di\u1ec7t").append(QuestManager.secondKillCount).append("C\u00e1i \u0110\u1ed9c Nha Th\u00fa,").append(QuestManager.thirdKillCount).append("C\u00e1i \u0110\u1ed9c Bi\u00ean B\u1ee9c").toString();
                     }
                  }
                  // Set even when no matching actor fought, so the hint text from before stays on
                  // show.
                  QuestManager.showHint = true;
                  if(QuestManager.secondKillCount >= 10 && QuestManager.thirdKillCount >= 10) {
                     QuestManager.setQuestValue(5, 3);
                     Player.hintText = QuestManager.getDialogue(5, 3);
                  }
               }

               // An ordinary battle always returns to gameMode 0 and state 4. The event branches
               // change mode and state only inside their achievement blocks.
               Player.gameMode = 0;
               Player.state = 4;
            }

            // Returns to idle. timer becomes 2 just below, and the next call's default clears it.
            phase = 0;
            timer = 0;
            Player.subTimer = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Same closing columns as phase 4. On completion it sets Player state 9 when
      // SceneFlags.altScene is set and 5 otherwise, then opens with phase 3 from timer 0, since
      // timer is not advanced on that call.
      case 9:
         x = 0;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x, 0, offset, 320);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            x += 22;
         }

         if(offset >= 22) {
            offset = 0;
            if(SceneFlags.altScene) {
               Player.setState(9);
            } else {
               offset = 0;
               Player.setState(5);
            }

            phase = 3;
            timer = 0;
         } else {
            timer += 2;
         }

         offset = timer;
         return;
      // Same closing bands and hand-over to phase 1 as phase 2, except that
      // ResourceLoader.slideOffset is left unchanged.
      case 10:
         y = 0;

         for(i = 0; i < 14; ++i) {
            g.fillRect(0, y, 240, offset);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            y += 24;
         }

         if(offset >= 24) {
            Player.previousMode = Player.currentMode;
            phase = 1;
            timer = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Closing columns. On completion it revives fallen roles, reloads the screen-13 resources,
      // reactivates the current role with skill 2, and returns to gameMode 0 and state 4 before
      // opening with phase 3.
      case 12:
         x = 0;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x, 0, offset, 320);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            x += 22;
         }

         if(offset >= 22) {
            Player.reviveFallenRoles();
            ResourceLoader.releasePkResources();
            ResourceLoader.prepareScreen(13);
            ResourceLoader.loadPhizImage();
            Player.statusOpen = false;
            Player.roles[Player.roleIndex].setActive(true);
            Player.roles[Player.roleIndex].startSkill((byte)2);
            Player.gameMode = 0;
            Player.state = 4;
            phase = 3;
            timer = 0;
         }

         timer += 2;
         offset = timer;
         return;
      // Closing columns that end directly in phase 0 with setGameMode(4), without an opening wipe.
      case 13:
         x = 0;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x, 0, offset, 320);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            x += 22;
         }

         if(offset >= 22) {
            phase = 0;
            timer = 0;
            Player.setGameMode(4);
         }

         timer += 2;
         offset = timer;
         return;
      // Closing columns at double speed: timer steps by 4, so offset = timer - 16 first reaches 22
      // at timer 40. A pending script is chosen by Achievements.sceneId (14, 17, 18 or 24; any
      // other id runs none) and ends in phase 0. Otherwise screen 3 is unloaded and phase 3 opens.
      case 14:
         x = 0;

         for(i = 0; i < 11; ++i) {
            g.fillRect(x, 0, offset, 320);
            offset -= shortStep?1:2;
            shortStep = !shortStep;
            if(offset < 0) {
               offset = 0;
            }

            x += 22;
         }

         if(offset >= 22) {
            timer = 0;
            if(Story.scriptPending) {
               if(Achievements.sceneId == 14) {
                  Story.runScript(Story.script4, Story.args4, 4);
               } else if(Achievements.sceneId == 17) {
                  Story.runScript(Story.script5, Story.args5, 4);
               } else if(Achievements.sceneId == 18) {
                  Story.runScript(Story.script6, Story.args6, 4);
               } else if(Achievements.sceneId == 24) {
                  Story.runScript(Story.script7, Story.args7, 4);
               }

               Player.state = 10;
               phase = 0;
            } else {
               phase = 3;
               ResourceLoader.unloadScreen(3);
               Player.setState(10);
            }
         } else {
            timer += 4;
         }

         offset = timer;
      }

   }
}
