package apps.browser;

class TouristThread extends Thread 
{
    public void run() 
    {
        // Runs on Tourist.mSelf, which must be set before this thread starts.
        Tourist.mSelf.run();
    }
    
    TouristThread  ()  
    { 
        // call ctor w/ custom thread name
        super("Browser:Tourist"); 
    }
    
}
