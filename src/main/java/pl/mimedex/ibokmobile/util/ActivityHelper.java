/*
 * Fills in the regulation texts that AppRegulationsActivity reads from its data map; both methods
 * change the given map in place and return that same map.
 */
package pl.mimedex.ibokmobile.util;

import java.util.HashMap;

import pl.mimedex.ibokmobile.core.App;

public class ActivityHelper {

    public static HashMap<String, Object> prepareAppRegulationsDataMap(HashMap<String, Object> dataMap){
        // An existing app text is kept; only a missing key gets the default prompt.
        if(!dataMap.containsKey("app_regulations")) {
            dataMap.put("app_regulations", "W celu korzystania z aplikacji prosimy o zapoznanie się z regulaminem oraz jego akceptację");
        }
        return dataMap;
    }

    public static HashMap<String, Object> prepareClientRegulationsDataMap(HashMap<String, Object> dataMap){
        String titleCompany = (!App.getCompanyName().isEmpty()) ? App.getCompanyName() : " ";
        String bodyText = "Dokument jest dostępny na stronie internetowej Twojego usługodawcy.zapoznaj się z treścią kilkając w poniższy przycisk";

        // The key's presence only chooses the message, and the key is always written. If it was
        // present, it gets a prompt naming the company (a single space when the name is empty). If
        // it was absent, it gets a note pointing to the provider's website.
        if(dataMap.containsKey("client_regulations")){
            bodyText = "Prosimy o zapoznanie się z regulaminem i informacją o RODO - " + titleCompany;
        }

        dataMap.put("client_regulations", bodyText);
        return dataMap;
    }
}
