/*
 * Timer task that requests notifications for the user's phone number. It does so only when it
 * fires in the first quarter hour after nine o'clock local time and the session is logged in.
 * Replies go to NotifyService's handler.
 */
package com.teltenix;

import com.teltenix.network.HttpTaskFactory;

import java.util.Calendar;
import java.util.TimerTask;

class MorningReminderTask extends TimerTask
{
    final NotifyService service;

    MorningReminderTask(NotifyService notifyservice)
    {
        super();
        service = notifyservice;
    }

    public void run()
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        
        // only between 9:00 and 9:14
        if(hour == 9 && minute < 15)
        {
            // A run outside the window does nothing, so the timer's period decides how many
            // requests go out within those fifteen minutes.
            TalkApplication application = (TalkApplication)service.getApplication();
            
            if(application.getUserSession().isHasLogin())
            {
                UserAccount userAccount = application.getUserSession();
                HttpTaskFactory.create(service.handler).getNotify(userAccount.getTelephone());
            }
        }
    }
}
