/*
 * Holds one user's profile as a mutable bean. It covers login and identity values, names,
 * location, social counters, relationship and family flags, chat-room details, and nested
 * education, experience and clan objects. Each private field is read and written through its own
 * getter and setter, apart from the derived full name. Defaults come from the field initializers
 * first and then the no-argument constructor, which leave most strings empty and most numbers
 * zero. The class is marked Serializable, so instances can go through Java object serialization
 * provided the nested objects can as well.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;
import java.util.Date;

public class Users implements Serializable
{
    /**
     * PostCode and GCMRegistrationID have no initializer and the constructor never sets them, so
     * getZone and getGCMRegistrationID return null until a setter runs, while the other strings
     * here start empty.
     */
    private String FirstName="",LastName="",APIKey="",EmailAddress="",Password="",PostCode,ProfileImage="",GCMRegistrationID, Relationship="";
    /**
     * Starts null and is read and written through getNationalityName and setNationalityName.
     */
    private String Nationality;
    /**
     * Type starts at 1. NationalityType, which is exposed as the nationality ID, and NoThanks,
     * Posts, Comments and Thanks take Java's default of 0.
     */
    private int UserID=0,NationalityType,FamilyCount=0,FriendCount=0,Type=1,FamilyType=0,NoThanks,Posts,Comments,Thanks, RelationshipID=0;
    /**
     * Starts null, and getCreatedDate returns this same Date object, so a caller that mutates it
     * changes the value held here.
     */
    private Date CreatedDate;
    /**
     * Each instance gets its own pair of Experience objects, so both getters return non-null
     * unless a setter stores null.
     */
    private Experience MyEducation=new Experience(),MyExperience=new Experience();
    /**
     * None of these strings has an initializer, but the constructor sets every one of them to
     * empty.
     */
    private String ProfileBackgroupImageName, ProfileBackgroup,ImageName, CountryCode, Country, City, States, Region, SubRegion, Gender,TypeDescription,FacebookUserID;
    /**
     * The constructor sets UserType to 1 and the three My counters to 0. Age, ChatRoomOwnerID,
     * Followers and Following keep Java's default of 0.
     */
    private int ViewType,Age, ChatRoomOwnerID, Followers,Following, MyFollowers, MyFriends, MyFollowing,UserType;
    /**
     * All of these start false. The fields isFamily and isFriend are reached through
     * isFamily/setFamily and isFriend/setFriend.
     */
    private boolean Join,Favorite, Interest, IsOnline,isFamily,isFriend;
    /**
     * Exposed as getClan and setClan, and replaced by a new Clan in the constructor.
     */
    private Clan oClan;
    /**
     * ChatRoomName has no initializer and stays null until setChatRoomName is called.
     */
    private String Description="", ChatRoomName;

    /**
     * UserType is a separate field from Type, and both start at 1. Setting one leaves the other
     * unchanged.
     */
    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getFacebookUserID() {
        return FacebookUserID;
    }

    public void setFacebookUserID(String facebookUserID) {
        FacebookUserID = facebookUserID;
    }

    public int getFollowers() {
        return Followers;
    }

    public void setFollowers(int followers) {
        Followers = followers;
    }

    public int getFollowing() {
        return Following;
    }

    public void setFollowing(int following) {
        Following = following;
    }

    public boolean isFamily() {
        return isFamily;
    }

    public void setFamily(boolean family) {
        isFamily = family;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public int getMyFriends() {
        return MyFriends;
    }

    public void setMyFriends(int myFriends) {
        MyFriends = myFriends;
    }

    public int getMyFollowers() {
        return MyFollowers;
    }

    public void setMyFollowers(int myFollowers) {
        MyFollowers = myFollowers;
    }

    public int getMyFollowing() {
        return MyFollowing;
    }

    public void setMyFollowing(int myFollowing) {
        MyFollowing = myFollowing;
    }

    /**
     * Field initializers have already run by this point, so this only fills the fields they leave
     * out. It empties the location, image and profile strings, attaches a new Clan, sets UserType
     * to 1 and zeroes the three My counters. The zero and false assignments repeat what Java
     * already gives those fields.
     */
    public Users()
    {
        ProfileBackgroup="";
        ProfileBackgroupImageName="";
        ImageName="";
        CountryCode="";
        Country="";
        City="";
        States="";
        Region="";
        SubRegion="";
        ViewType=0;
        Join=false;
        Gender="";
        oClan=new Clan();
        TypeDescription="";
        UserType=1;

        isFamily=false;
        isFriend=false;

        FacebookUserID="";

        MyFollowers=0;
        MyFriends=0;
        MyFollowing=0;

    }
    public String getTypeDescription() {
        return TypeDescription;
    }
    public void setTypeDescription(String typeDescription) {
        TypeDescription = typeDescription;
    }
    public boolean isOnline() {
        return IsOnline;
    }

    public void setOnline(boolean online) {
        IsOnline = online;
    }

    public int getChatRoomOwnerID() {
        return ChatRoomOwnerID;
    }

    public void setChatRoomOwnerID(int chatRoomOwnerID) {
        ChatRoomOwnerID = chatRoomOwnerID;
    }

    public String getChatRoomName() {
        return ChatRoomName;
    }

    public void setChatRoomName(String chatRoomName) {
        ChatRoomName = chatRoomName;
    }

    /**
     * Returns the held Clan itself rather than a copy, so changes made through it affect this
     * user.
     */
    public Clan getClan() {
        return oClan;
    }

    public void setClan(Clan clan) {
        this.oClan = clan;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public boolean isJoin() {
        return Join;
    }

    public void setJoin(boolean join) {
        Join = join;
    }

    public boolean isFavorite() {
        return Favorite;
    }

    public void setFavorite(boolean favorite) {
        Favorite = favorite;
    }

    public boolean isInterest() {
        return Interest;
    }

    public void setInterest(boolean interest) {
        Interest = interest;
    }

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getStates() {
        return States;
    }

    public void setStates(String states) {
        States = states;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public String getSubRegion() {
        return SubRegion;
    }

    public void setSubRegion(String subRegion) {
        SubRegion = subRegion;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public int getPosts() {
        return Posts;
    }

    public void setPosts(int posts) {
        Posts = posts;
    }

    public int getComments() {
        return Comments;
    }

    public void setComments(int comments) {
        Comments = comments;
    }

    public int getThanks() {
        return Thanks;
    }

    public void setThanks(int thanks) {
        Thanks = thanks;
    }

    public int getNoThanks() {
        return NoThanks;
    }

    public void setNoThanks(int noThanks) {
        NoThanks = noThanks;
    }

    public String getRelationship() {
        return Relationship;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    public String getProfileBackgroupImageName() {
        return ProfileBackgroupImageName;
    }

    public void setProfileBackgroupImageName(String profileBackgroupImageName) {
        ProfileBackgroupImageName = profileBackgroupImageName;
    }

    public String getProfileBackgroup() {
        return ProfileBackgroup;
    }

    public void setProfileBackgroup(String profileBackgroup) {
        ProfileBackgroup = profileBackgroup;
    }

    /**
     * Returns the held Experience object, so edits made through it change this user's education
     * data directly.
     */
    public Experience getMyEducation() {
        return MyEducation;
    }

    public void setMyEducation(Experience myEducation) {
        MyEducation = myEducation;
    }

    public Experience getMyExperience() {
        return MyExperience;
    }

    public void setMyExperience(Experience myExperience) {
        MyExperience = myExperience;
    }

    /**
     * The numeric RelationshipID and the Relationship text are stored independently, and nothing
     * here keeps the two in agreement.
     */
    public int getRelationshipID() {
        return RelationshipID;
    }

    public void setRelationshipID(int relationshipID) {
        RelationshipID = relationshipID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Joins the two parts with one space and does no trimming. At the empty defaults the result is
     * " ", first "A" with last "B" gives "A B", and a null part is rendered as the text null.
     */
    public String getName() {
        return FirstName+" "+LastName;
    }


    public String getNationalityName() {
        return Nationality;
    }

    public void setNationalityName(String nationalityName) {
        this.Nationality = nationalityName;
    }

    /**
     * Backed by NationalityType and independent of the nationality name.
     */
    public int getNationalityID() {
        return NationalityType;
    }

    public void setNationalityID(int nationalityID) {
        this.NationalityType = nationalityID;
    }


    public String getGCMRegistrationID() {
        return GCMRegistrationID;
    }

    public void setGCMRegistrationID(String GCMRegistrationID) {
        this.GCMRegistrationID = GCMRegistrationID;
    }

    public Date getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        CreatedDate = createdDate;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getFamilyType() {
        return FamilyType;
    }

    public void setFamilyType(int familyType) {
        FamilyType = familyType;
    }

    public int getFamilyCount() {
        return FamilyCount;
    }

    public void setFamilyCount(int familyCount) {
        FamilyCount = familyCount;
    }

    public int getFriendCount() {
        return FriendCount;
    }

    public void setFriendCount(int friendCount) {
        FriendCount = friendCount;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getAPIKey() {
        return APIKey;
    }

    public void setAPIKey(String APIKey) {
        this.APIKey = APIKey;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        this.UserID = userID;
    }

    /**
     * Backed by EmailAddress, which starts empty.
     */
    public String getEmail() {
        return EmailAddress;
    }

    public void setEmail(String email) {
        this.EmailAddress = email;
    }

    public String getPassword() {
        return Password;
    }

    /**
     * Password starts empty, and this is its only setter.
     */
    public void setmPassword(String string) {

        this.Password = string;
    }

    /**
     * Backed by PostCode, which is null until setZone is called.
     */
    public String getZone() {
        return PostCode;
    }

    public void setZone(String zone) {

        this.PostCode = zone;
    }

    /**
     * ProfileImage starts empty and is separate from ImageName and ProfileBackgroupImageName, each
     * of which has its own accessors.
     */
    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String ProfileImage) {

        this.ProfileImage = ProfileImage;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        this.ImageName = imageName;
    }
}
