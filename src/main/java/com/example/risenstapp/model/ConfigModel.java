/*
 * Models a screen configuration as nested public fields: viewData names a data source, viewDesign
 * describes menus, top bar, body widgets and bottom areas, and viewTemplate carries an id. Apart
 * from the clone methods, every type is a passive holder whose fields may be null.
 * ConfigModel.clone() shallow-copies the object and replaces viewDesign with ViewDesign.clone().
 * That in turn replaces top with Top.clone(), which replaces leftButton and rightButton with their
 * own copies. Everything else stays shared between the original and the copy, including body,
 * menus, bottom and bottomMenus.
 */
package com.example.risenstapp.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * config
 */

public class ConfigModel implements Cloneable{
  public String id;
  public ViewData viewData;
  public ViewDesign viewDesign;
  public ViewTemplate viewTemplate;

  public class ViewTemplate {
    public String id;
  }

  public class ViewData {
    public Ds_Main ds_Main;

    public class Ds_Main {
      public String url;
      public String page;
      public String count;
      public String params;

    }
  }

  /**
   * ViewDesign implements Cloneable, and that is what lets super.clone in its clone method succeed
   * instead of throwing CloneNotSupportedException.
   */
  public class ViewDesign implements Cloneable{
    public HeadMenusModel menus;
    public String outerurl;
    public Top top;
    public Body body;
    public Bottom bottom;
    /**
     * bottomMenus and bottom are separate types with separate NavButtons classes, so a value meant
     * for one does not fit the other.
     */
    public BottomMenus bottomMenus;
    public class Bottom {
      public NavButtons navButtons;
      public List<ToolsBar> toolsBar;

      public class ToolsBar {
        public String backgroundColor;
        public String caption;
        public String defaultValue;
        public String fontColor;
        public String iconType;
        public String iconUrl;
        public String onClick;
        public String requireField;
      }

      public class NavButtons {
        /**
         * The five items are typed Object, so a reader must check each item's runtime type before
         * using it.
         */
        public Object item1;
        public Object item2;
        public Object item3;
        public Object item4;
        public Object item5;
      }
    }

    public class BottomMenus{
      /**
       * BottomMenus.NavButtons is also the element type of IndexDataModel.navButtons, so a field
       * added or renamed here changes that list as well.
       */
      public List<NavButtons> navButtons;
      public class NavButtons{
        public String title;
        public String fontColor;
        public String fontSelectedColor;
        public String fontSize;
        public String iconSelectedUrl;
        public String iconType;
        public String menusType;
        public String onClick;
        public String iconUrl;
      }
    }

    public class Body {
      /**
       * This list holds Body.TabLayout. FormView.tabLayout resolves to FormView's own TabLayout,
       * which adds a value field, so the two lists are not interchangeable.
       */
      public List<TabLayout> tabLayout;
      public FormView formView;
      public WebView webView;
      public List<BodyTop> bodyTop;
      public ContentList contentList;
      public TabList tabList;
      /**
       * userInfoList and appButtonList share the AppButtonList type. The same type is also the
       * element type of ContentList.menus.
       */
      public AppButtonList userInfoList;
      public AppButtonList appButtonList;
      public WeChatCircles weChatCircles;
      public CarouselList CarouselList;
      public ContentTop contentTop;
      /**
       * emList reuses the ContentList shape, so any field added to ContentList applies to both
       * contentList and emList.
       */
      public ContentList emList;
      public Search search;
      public WeChatCirclesList weChatCirclesList;
      public UserInfo userInfo;
      public NewsView newsView;
      public UserInfo2 UserInfo2;
      public UserInfoCustomList userInfoCustomList;

      public class UserInfoCustomList {
        public String backgroundColor;
        public String itemId;
        public String title;
        public String content;
        public String iconType;
        public String iconUrl;
        public String titleFontColor;
        public String contentFontColor;
        public String onClick;
      }

      public class UserInfo2 {
        public String background;
        public String userName;
        public String userNameColor;
        public String userNameSize;
        public String userIDCard;
        public String userIDCardColor;
        public String userIDCardSize;
        public String usericon;
        public String usericonOnclick;
      }

      public class Search {
        public String id;
        public String onClick;
        public String defaultValue;
        public ArrayList<Type> type;
        public String url;

        public class Type {
          public String typeId;
          public String typeName;
        }
      }

      //contentTop页面中的顶部
      public class ContentTop {
        public LeftButton leftButton;
        public MiddleButton middleButton;
        public RightButton rightButton;

        public class RightButton {
          public String visible;
          public String iconType;
          public String iconUrl;
          public String caption;
          public String timeType;
          public String onClick;
        }

        public class MiddleButton {
          public String visible;
          public String iconType;
          public String iconUrl;
          public String caption;
          public String onClick;
          public String timeType;
        }

        public class LeftButton {
          public String visible;
          public String iconType;
          public String iconUrl;
          public String caption;
          public String onClick;
          public String timeType;
        }
      }

      //bodyTop页面中的顶部
      public class BodyTop {
        public String iconType;
        public String iconUrl;
        public String caption;
        public String count;
        public String requireField;
        public String onClick;
      }

      public class ContentList implements Cloneable{
        public String iconurl;
        public String icontype;
        public String type;
        public String itemId;
        public String iconHead;
        public String personnelName;
        public String title;
        public String onClick;
        public String onViceClick;
        public String countIcon;
        public String countIconType;
        public List<AppButtonList> menus;
        public String nameText;
        public String subTitle;
        public String subTitleRight;
        public String onLeftslide;
        public String onPress;
        public String onRightslide;
        public String description;
        public String publicTime;
        public String action;

        public String content;
        public String dataset;

        public String items;
        public String itemType;

        public String subTitleLeft;
        public String isEdited;
        public String isRead;

        public String meetingTitle;
        public String meetingThem;
        public String meetingTime;

        public String subItemId;
        public String background;
        public String fontColor;
        public String fontSize;
        public String hintCount;

        public String jobDescription;
        public String packageName;
        public String appVersion;



        /**
         * Body defines no clone, so copies made through ConfigModel and ViewDesign keep sharing
         * the original ContentList. Only a direct call gives a separate ContentList with its own
         * menus list.
         */
        @Override public Object clone() {
          ContentList o = null;
          try {
            o = (ContentList)super.clone();
            if (o.menus != null){
              // 复制一份新的菜单列表，避免与原对象共用同一个列表
              List<AppButtonList> appButtonLists_New = new ArrayList<>(Arrays.asList(new AppButtonList[menus.size()]));
              // With three menus, Arrays.asList over a new array of three gives a list of three
              // nulls, and Collections.copy overwrites indexes 0 to 2. Collections.copy needs the
              // destination to be at least as long as the source, and the equal size ensures that.
              // The AppButtonList items are the same objects in both lists. An empty menus list
              // yields an empty copy.
              Collections.copy(appButtonLists_New, menus);
              o.menus = appButtonLists_New;
            }
          } catch (CloneNotSupportedException e) {
            // On failure the trace is printed and null is returned. ContentList implements
            // Cloneable, so Object.clone does not take this path for it.
            e.printStackTrace();
          }
          return o;
        }
      }

      public class CarouselList {
        public String iconType;
        public String iconUrl;
        public String title;
        public String onClick;
        public String fontColor;
      }

      public class TabList {
        public String onClick;
        public String title;
        public String rightTitle;
        /**
         * Each TabList entry nests its own ContentList description.
         */
        public ContentList contentList;
      }

      public class AppButtonList {
        public String iconType;
        public String iconUrl;
        public String title;
        public String hintCount;
        public String onClick;
        public String dataset;
        public String numColumn;
        public String background;

      }

      public class TabLayout {
        public String title;
        public String id;
        public String dataset;
        public String onClick;
      }

      public class FormView {
        /**
         * This list resolves to FormView.TabLayout, not Body.TabLayout, because the inner class of
         * the same name shadows the outer one here.
         */
        public List<TabLayout> tabLayout;
        public FlowChart flowChart;
        public List<Components> components;
        public String dataset;
        public String isSpeech;
        public String name;

        public class Components {
          public String id;
          public String component;
          public String lable;
          public String topLable;
          public String rightIcon;
          public String defaultAction;
          public String isShow;
          public String requireField;//字段是否必填
          public String isSign;
          public String valign;
          public String value;
          public String isEdited;
          public String onClick;
          public String items;
          public String itemId;
          public String lableTitle;
          public String iconUrl;//标题图标
          public String iconType;
          public String backgroundColor;
          public String fontColor;
          public String fontSize;
          public String defaultValue;//字段默认值
          public String imType;
          public String isCanRetract;
          public String isNull;
          public String orientation;
          public String pictureURL;
          public String hintText;
          public String parameter;
          public String inputType;
          public String marginsTop;
          public String lines;
          public String userName;
          public String avatarUrl;
          public String state;
          public String uid;
          public String fileUrl;
          public String fileType;
          public String fileSize;
          public String sendUrl;
          public String attachFileType;
        }

        public class FlowChart {
          public String state;
          public String date;
          public String title;
          public String content;
        }

        public class TabLayout {
          public String title;
          public String id;
          public String dataset;
          public String onClick;
          public String value;
        }
      }

      public class NewsView {
        public String itemId;
        public String iconUrl;
        public String title;
        public String footInfo;
        public String onClick;
      }

      public class UserInfo {
        public String userName;
        public String userNameTitle;
        public String userType;
        public String userTypeTitle;
        public String userOther;
        public String userOtherTitle;
        public String onClick;
      }

      public class WeChatCirclesList {
        public String iconHead;
        public String nameTxt;
        public String nameTxt2;
        public String content;
        public String itemId;
        public String publicTime;
        public String onClick;
      }

      public class WeChatCircles {
        public String iconHead;
        public String nameTxt;
        //新内容
        public String contentTxt;
        public String itemId;
        public String publicTime;
        //新内容的图片
        public String contentIcon;
        public String from;
        //评论
        public String comment;
        //点赞
        public String likes;
        //评论和点赞的点击事件
        public String commentOnClick;
        public String likesOnClick;
        public String onClick;
      }

      public class WebView {
        public String url;
      }
    }

    /**
     * Top implements Cloneable so its clone can call super.clone. It is the deepest level that the
     * ConfigModel clone chain copies.
     */
    public class Top implements Cloneable{
      public String type;
      public String title;
      public String backgroundCcolor;
      public String fontColor;
      public LeftButton leftButton;
      public RightButton rightButton;
      public String shadingIconUrl;
      public String shadingIiconType;
      public LeftContent leftContent;
      public MiddleContent middleContent;
      public RightContent rightContent;

      public class MiddleContent{
        /**
         * The three content classes each hold a list of ButtonModel. Top.clone does not copy these
         * lists, so the original and the copy share them.
         */
        public List<ButtonModel> MiddleButtons;
      }

      public class LeftContent{
        public List<ButtonModel> LeftButtons;
      }

      public class RightContent{
        public List<ButtonModel> RightButtons;
      }

      public class ButtonModel{
        public String visible;
        public String iconType;
        public String caption;
        public String iconUrl;
        public String onClick;
        public String type;
        public String backgroundCcolor;
        public String fontColor;
        public String iconDirection;
      }

      /**
       * LeftButton and RightButton clone field by field. All their fields are immutable Strings,
       * so a copy shares nothing that can change.
       */
      public class LeftButton implements Cloneable {
        public String visible;
        public String iconType;
        public String caption;
        public String iconUrl;
        public String onClick;

        @Override
        public Object clone() throws CloneNotSupportedException {
          return super.clone();
        }
      }

      public class RightButton implements Cloneable{
        public String visible;
        public String iconType;
        public String caption;
        public String iconUrl;
        public String onClick;
        public String requireField;

        @Override
        public Object clone() throws CloneNotSupportedException {
          return super.clone();
        }
      }

      /**
       * Shallow-copies the bar, then replaces leftButton and rightButton with their own copies
       * when they are non-null. A null button stays null. If a button clone threw, the trace would
       * be printed and o returned with only the fields replaced so far. Because Top is an inner
       * class, the copy's hidden enclosing reference still points to the original ViewDesign.
       */
      @Override
      public Object clone() {
        Top o = null;
        try {
          o = (Top)super.clone();
          if (o.leftButton != null){
            o.leftButton = (LeftButton) leftButton.clone();
          }
          if (o.rightButton != null){
            o.rightButton = (RightButton) rightButton.clone();
          }
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
        return o;
      }


    }

    /**
     * Copies the design and gives it its own Top when top is non-null. Since ViewDesign is an
     * inner class, the copy's hidden enclosing reference still points to the original ConfigModel,
     * not to the new copy.
     */
    @Override public Object clone() {
      ViewDesign o = null;
      try {
        o = (ViewDesign) super.clone();
        if (o.top != null){
          o.top =  (Top) top.clone();
        }
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
      return o;
    }
  }

  /**
   * Entry point of the clone chain. It returns Object, so the result needs a cast to ConfigModel.
   * null is returned only if Object.clone throws, which implementing Cloneable rules out here.
   */
  @Override public Object clone(){
    ConfigModel o = null;
    try {
      o = (ConfigModel)super.clone();
      if (o.viewDesign != null){
        o.viewDesign =  (ViewDesign) viewDesign.clone();
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return o;
  }
}
