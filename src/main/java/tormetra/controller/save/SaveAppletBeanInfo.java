/*
 * Bean descriptor that keeps all SimpleBeanInfo defaults.
 */
package tormetra.controller.save;

import java.beans.SimpleBeanInfo;

class SaveAppletBeanInfo extends SimpleBeanInfo{
  public SaveAppletBeanInfo(){}
}
