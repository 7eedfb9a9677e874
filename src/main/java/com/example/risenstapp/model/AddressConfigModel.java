/*
 * Holds a configuration tree of plain public fields: an id, a data source description under
 * viewData, and a layout description under viewDesign that splits into menus, top bar, body and
 * bottom. Nothing here checks or fills in values, so any field may be null, and scalar values such
 * as counts and flags are kept as Strings. ViewDesign, Body, Search and Type are static nested
 * classes. The other nested classes are inner classes and need an enclosing instance to be
 * created.
 */
package com.example.risenstapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * config
 */

public class AddressConfigModel {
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

  public static class ViewDesign {
    /**
     * menus reuses the HeadMenusModel type, so a change to that class changes the menu shape read
     * here too.
     */
    public HeadMenusModel menus;
    public Top top;
    public Body body;
    public  Bottom bottom;

    public static class Body {
      public Search search;
      public ContentList contentList;

      public static class Search {
        public String id;
        public String onClick;
        public String defaultValue;
        public ArrayList<Type> type;
        public String url;

        public static class Type {

          public String typeId;
          public String typeName;
        }

        /**
         * Builds a one-line text from id, onClick, defaultValue and the type list. type must be
         * non-null, because its toString is called directly. Each Type element prints in Object's
         * default class-and-hash form, since Type defines no toString of its own.
         */
        @Override public String toString() {
          return "Search{" +
              "id='" + id + '\'' +
              ", onClick='" + onClick + '\'' +
              ", defaultValue='" + defaultValue + '\'' +
              ", type=" + type.toString()+
              '}';
        }
      }

      /**
       * ContentList is an inner class of the static Body, so creating one in code needs a Body
       * instance, as in body.new ContentList().
       */
      public class ContentList {
        public String dataset;
        public String iconurl;
        public String onLeftslide;
        public String onPress;
        public String onRightslide;
        public String onClick;
        public String icontype;

        public String cmmNodeType;
        public Person person;
        public Department department;

        public class Person {
          public String itemId;
          public String title;
          public String personCode;
          public List<Subtitle> subtitle;

          public class Subtitle {
            public String name;
            public String value;
            public String iconOnly;
            public String iconType;
            public String iconUrl;
            public String onClick;
          }
        }

        public class Department {
          public String departmentName;
          public String departmentMemberCount;
          public String itemId;
          public String departmentId;
        }
      }
    }

    public class Top {
      public String type;
      public String title;
      public LeftButton leftButton;
      public RightButton rightButton;

      public class LeftButton {
        public String visible;
        public String iconType;
        public String caption;
        public String iconUrl;
        public String onClick;
      }

      public class RightButton {
        public String visible;
        public String iconType;
        public String caption;
        public String iconUrl;
        public String onClick;
      }
    }

    /**
     * Bottom declares no members, so a bottom section carries no values in this model.
     */
    public class Bottom {}

  }
}
