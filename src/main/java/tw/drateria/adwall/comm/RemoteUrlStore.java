package tw.drateria.adwall.comm;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.DesDecryptor;

public class RemoteUrlStore
{
    private static RemoteUrlStore instance = null;
    private static JSONObject config;

    private RemoteUrlStore()
    {
        loadConfig();
    }

    public static RemoteUrlStore getInstance()
    {
        if (instance == null)
        {
            synchronized (RemoteUrlStore.class)
            {
                if (instance == null)
                    instance = new RemoteUrlStore();
            }
        }

        return instance;
    }

    private synchronized void loadConfig()
    {
        try {
            NativeProvider.init();
            String jsonStr = DesDecryptor.decrypt("VKJ7UKExFeH//8ydyyIgrysPfk3Wy4UwsZs8Ib3tebhhkOYMH08N7IT2UVvXGJRye//JRmRLhUDK92DDXDWa4Zd7TCv56LgnDeqHzzA3jb4cYj1lEba7vwfqLyhy06fhd5o9xDQfdRp6UucbcVqSjn6YU8KHMuCZE/TK3RuH1JOZeyQj6lt1+fZN1WubIyqfm8++cL01cxEzoMnUqBO1T3m33bjapMHbJrHj0IrDgXzCJCjTJs1hJ3m79TfuxLg+h1v8/8TmbPOP5CIOqoRgFHFztBbNoPLkVtTu214tEpSrDt7kwza0kjeDpZxxBTLRSpdlKoFdTroH6i8octOn4YBUSAkTjXeHJG41JCzwg/dv91DjDtUX7zL0CwpyhENeaTnZkImEGfdXPCJBOhtg/F5YN1YxQRpo1VPJkjltsFdJUYU9KPNliv3hfT5H6pkmxPAAhETEFp5ZzlM3IT+pOAHNwAfxPeauzay7CfTwGo41jElf6HKIVh9fLyqpaCI0oSjfEfXGtC2HsRnbbZUXofwenLrOrknhb7k5rEjOVzonxDjzZcCeApFkvsw0Ab7xgEyvPrTcjYSWkEihZv37gjUIvenwPFQLndvMw4QGg7uWkEihZv37gpJDqQtFA4Ptvw2gnZQDQDyWkEihZv37ghO8inzJuzALe+rP81qX4q9By1nkmVsscRZ2yTpRsl9INMEaQVU1W2eaLGhmUKbmjUfjWB1pNqmCs4Ss2ISJlX+rDt7kwza0kty20imbp4wrBXcJ7zfTGoMaDnA3sD2OuS0qaf+xH8ggnfDlo1fr0l0xdBgy3rHR20a0YHnnNkUBkcILmAx8Pjs1kNjgZMe2XQyJIbm+u/oSpbFL2ICw9s7/LL/E/Hbr0z6qKCvJgsgH7At9EhHqbH0gRH896XjWNFc3rsxAJDnv1NG5DPZkOpxn53rkcurrVQ==", NativeProvider.invoke3());
            config = new JSONObject(jsonStr);
        } catch (Exception e){
            config = new JSONObject();
            AdwallLogger.log("UrlStore fail: " + e.getMessage(), true);
        }
    }

    public String getUrl(int code){
        String url = "";
        try {
            String key = String.valueOf(code);
            int common = code / 1000;
            if (config.has(String.valueOf(common)))
                url = config.getString(String.valueOf(common)) + config.getString(key);
            else url = config.getString(key);
        } catch (JSONException e) {

        }
        return url;
    }
}
