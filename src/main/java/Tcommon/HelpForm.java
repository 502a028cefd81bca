/*
 * Text screen with a single back command that shows the game screen again. The constructor flag
 * picks the help text or the about text. The gameScreen and midlet fields must be set before the
 * back command is used, since commandAction reads both.
 */
package Tcommon;

import game.GameScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
  public GameScreen gameScreen;
  public Command backCommand = new Command("返回", Command.BACK, 2);
  public TanYYMIDlet midlet;

  public HelpForm(String name, boolean isHelp) {
    super(name);
    setCommandListener(this);
    addCommand(backCommand);
    if (isHelp) {
        append("在游戏开始后玩家可以看到的是一片无际的雪原，玩家是从上至下的滑行中可以跳和躲避固定的障碍物并在规定的时间内到达目的地即可过关。\n" +
            "障碍：1：松树\n" +
            "      2：树干\n" +
            "      3：石头\n" +
            "记分是按玩家取得彩旗数决定的，取得一个彩旗得50分。游戏中的关卡中的长度不同，而每一关的长度靠距离标识来确定。\n" +
            "当游戏结束后，系统就会根据分数将玩家的成绩列入TOP5。比利有相应的5次游戏机会，每拌倒一次损失一次，全部损失后游戏结束。" +
            "方向按键:导航键的左右控制比利的左右移动。而导航键也为选择菜单指令，按下为确定菜单选项。" +
            "数字键:数字键的4、6控制比利的左右移动。" +
            "软键:左软键：确定选择键，右软键：弹出菜单键");
    } else {
      append("\n关于:\nwww.studio.example\n");
    }
  }


  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      // Any other command is ignored.
      Display.getDisplay(midlet).setCurrent(gameScreen);
    }

  }

}
