/*
 * Pages through the book on its own thread until it reaches the page that holds a target byte
 * offset, then posts that page's start offset to the activity's handler as message 3. It moves
 * pageModel's working cursors directly, starting from the saved bounds of the shown page, and
 * leaves the saved bounds as they are.
 */
package com.obvitra.enjoybook;

class ScrollThread extends Thread{
    final BookPlayClickListener listener;
    final int position;

    ScrollThread(BookPlayClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    public void run() {
        int offset = position;
        listener.activity.pageModel.pageEndOffset = listener.activity.pageModel.savedEndOffset;
        listener.activity.pageModel.pageStartOffset = listener.activity.pageModel.savedStartOffset;
        // A target at or before the page end pages backward. With saved bounds 4000 to 6000 and
        // target 1500, it steps back until a page starts at or before 1500. A target of 5000 stops
        // at once, giving 4000.
        if(listener.activity.pageModel.savedEndOffset>=offset){
            // page backwards until the current page starts at or before the target offset
            do{
                if(offset >= listener.activity.pageModel.pageEndOffset || offset >= listener.activity.pageModel.pageStartOffset){
                    break;
                }
                int previousOffset = listener.activity.pageModel.pageStartOffset;
                listener.activity.pageModel.paginateBackward();
                listener.activity.pageModel.pageEndOffset = previousOffset;
            }while(true);
            offset = listener.activity.pageModel.pageStartOffset;
        }else{
            // page forwards until the current page reaches the target offset
            do{
                if(offset <= listener.activity.pageModel.pageEndOffset || offset <= listener.activity.pageModel.pageStartOffset){
                    break;
                }
                // Each step starts where the last page ended, and buildPageLines pushes
                // pageEndOffset past the new page.
                listener.activity.pageModel.pageStartOffset = listener.activity.pageModel.pageEndOffset;
                listener.activity.pageModel.buildPageLines();
            }while(true);
            offset = listener.activity.pageModel.pageStartOffset;
        }
        listener.activity.messageHandler.obtainMessage(3, Integer.valueOf(offset)).sendToTarget();
    }
}
