/*
 * Orders LinkmanBean entries by their sortLetters string so that "@" groups sort first, "#" groups
 * last, and all others alphabetically; compare casts its arguments, so any other type throws
 * ClassCastException.
 */
package com.example.diyiproject.ui;

import com.example.diyiproject.bean.LinkmanBean;

import java.util.Comparator;

public class LinkmanComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        LinkmanBean linkman1= (LinkmanBean) o1;
        LinkmanBean linkman2= (LinkmanBean) o2;

        return copareLinkmen(linkman1,linkman2);
    }


    /*
        比较两个Linkman的对象
     */
    public int copareLinkmen(LinkmanBean linkman1, LinkmanBean linkman2) {
        int startChar=0;
        String SPECIAL = "@";//#字符排除在外

        if(linkman1.sortLetters.equals(linkman2.sortLetters)){

            startChar=0;
        }else if(linkman1.sortLetters.equals(SPECIAL) || linkman2.sortLetters.equals("#")){
            startChar=-1;

        }else if(linkman1.sortLetters.equals("#") || linkman2.sortLetters.equals(SPECIAL)){

            startChar=1;
        }else{
            startChar=linkman1.sortLetters.compareTo(linkman2.sortLetters);
        }

        return startChar;
    }
}
