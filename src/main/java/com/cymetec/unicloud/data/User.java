/*
 * Holds a user's id, uuid, age, gender and nickname as strings with plain getters and setters.
 * ApiClient.encrypt encrypts it when it is set on a GpData.
 */
package com.cymetec.unicloud.data;

public class User
{
    //id
    private String id;
    //uuid
    private String uuid;
    //age
    private String age;
    //gender
    private String gender;
    //nickname
    private String nickname;

    public final String getId()
    {
        return id;
    }

    public final void setId(String id)
    {
        this.id = id;
    }

    public final String getUuid()
    {
        return uuid;
    }

    public final void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public final String getAge()
    {
        return age;
    }

    /**
     * age is text, so nothing here checks that it is numeric or within a range.
     */
    public final void setAge(String age)
    {
        this.age = age;
    }

    public final String getGender()
    {
        return gender;
    }

    public final void setGender(String gender)
    {
        this.gender = gender;
    }

    public final String getNickname()
    {
        return nickname;
    }

    public final void setNickname(String nickname)
    {
        this.nickname = nickname;
    }
}
