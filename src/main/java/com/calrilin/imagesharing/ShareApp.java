/*
 * Holds one share target as a package, an activity class and a label, where a null class stands
 * for any activity of the package. Instances are ordered by label, so sorting needs non-null
 * labels.
 */
package com.calrilin.imagesharing;

public class ShareApp implements Comparable<ShareApp>  
{
   public String packageName;
   public String className;
   public String label;

   public ShareApp(String packageName, String className, String label)
   {
       this.packageName = packageName;
       this.className = className;
       this.label = label;
   }

   public ShareApp(String packageName)
   {
      this(packageName,null,null);
   }
   
   public ShareApp(String packageName, String className)
   {
      this(packageName, className, null);
   }
   
   @Override
   public int compareTo(ShareApp app) 
    {
        return this.label.compareTo(app.label);
    }
    
}
