/*
 * Background thread that prints a greeting, then sleeps in five-second steps until an exception
 * such as an interrupt ends the loop silently. main starts one instance.
 */
package classi;

import norviza.NorviZaView;

public class StatusWatcher extends Thread
{
    
    private NorviZaView mainForm;
    DBexplorer dbe;

    public void setMainForm(NorviZaView mainForm)
    {
        this.mainForm = mainForm;
    }
    
   public void setDbExplorer(DBexplorer explorer)
    {
        dbe = explorer;
    }
   
   @Override
    public void run()
    {
        try
        {
            System.out.println("Hello from a thread!");
            
            while (true)
            {
                Thread.sleep(5000);
            }
           
        } catch (Exception e)
        {
        }
    }

    public static void main(String args[])
    {
        (new StatusWatcher()).start();
    }
}
