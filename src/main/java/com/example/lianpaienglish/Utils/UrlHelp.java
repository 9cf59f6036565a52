/*
 * Gathers the server addresses the app talks to as public string constants: one base address, two
 * base addresses for image and voice files, and many relative endpoint paths grouped by feature
 * such as study, user, collection, report, SMS and group chat. Each path begins with a slash and
 * the base address ends without one, so joining a path onto the base gives a full request address.
 * Every field is a static final String set from a literal, which makes it a compile-time constant
 * that Java copies into each class using it, so changing a value means recompiling those classes
 * too. Several fields share the same path string under different names.
 */
package com.example.lianpaienglish.Utils;

/**
 * Holds no state and no methods; every member is read through the class name, for example
 * UrlHelp.GETINFO, so nothing here needs an instance.
 */
public class UrlHelp {
    /**
     * Base address with no trailing slash; pairing it with a path such as GETINFO gives the host
     * followed by /user/getInfo, with exactly one slash between them. IMGURL and VOICEURL repeat
     * this host as separate literals, so a host change must be made in all three.
     */
    public static final String URL = "https://test.server.example";
    /**
     * Unlike URL, this ends with a slash, so an image file name goes directly after it without a
     * separator; adding one would produce a doubled slash.
     */
    public static final String IMGURL = "https://test.server.example/img/";
    /**
     * Ends with a slash like IMGURL, so a voice file name follows it directly. It is already a
     * full address, not a path, so joining it onto URL as well would repeat the host.
     */
    public static final String VOICEURL = "https://test.server.example/voice/";
    //上传二阅测试时间
    public static final String UPDATETESTTIME = "/study/updateTestTime";
    //上传二阅状态
    public static final String UPDATETESTSTATUS = "/study/updateTestStatus";
    //检查是否有新的升级包
    public static final String CHECKUPDATE = "/checkUpdate";
    //检查今日是否有新学习链接
    public static final String CHECKSTUDYHASNEW = "/study/checkStudyHasNew";
    //查询今日学习链接
    public static final String GETTODAYSTUDY = "/study/getTodayStudy";
    //改变复习状态
    public static final String UPDATEREVIEWSTATUS = "/study/updateReviewStatus";
    //改变新学习的学习状态
    public static final String UPDATESTUDYSTATUS = "/study/updateStudyStatus";
    //按天设置学习
    public static final String SETSTUDYBYDAY = "/user/setStudyByDay";
    //忽略系统提示
    public static final String SETIGNOREFROSYSTEM = "/system/setIgnoreForSystem";
    //获取系统提示
    public static final String GETSYSTEMMESSAGEBYID = "/system/getSystemMessageById";
    //获取系统信息
    public static final String GETSYSTEMTEXT = "/system/getSystemText";
    //判断是否为新用户
    public static final String LOGINPHONEWITHID = "/user/getPhoneWithId";
    //---------------------------------------电话自动登录--------------------------------------
    //电话注册用户
    public static final String REGISTERUSERWITHID = "/user/registerUserWithId";
    //密码登录
    public static final String LOGINBYPWD = "/tencent/user/loginByPwd";
    //查询用户
    public static final String QUERYUSER = "/user/queryUser";
    //更新用户信息
    public static final String UPDATEUSERINFO = "/tencent/user/updateUserInfo";
    //注销用户
    public static final String ZHUXIAO = "/tencent/user/logoutUser";
    //获取群自定义列表
    public static final String GETGROUPTIPS = "/tencent/getGroupCustomList";
    //--------------------------------------功能接口-------------------------------------------
    //获取问题
    public static final String GETQUESTION = "/getQuestion";
    //获取所有收藏列表
    public static final String GETALLCOLLECTLIST = "/collect/getAllCollectList";
    //获取分享信息
    public static final String GETSHAREINFO = "/getShareInfo";
    //获取问题订单
    public static final String GETQUESTIONORDER = "/collect/getQuestionOrder";
    //改变收藏信息
    public static final String CHANGECOLLECT = "/collect/changeCollect";
    //按id删除收藏信息
    public static final String DELETEINFOBYID = "/collect/deleteInfoById";
    /**
     * 通过查询字符串搜索收藏
     */
    public static final String QUERYCOLLECTBYSTRING = "/collect/queryCollectByString";
    //上传举报图片
    public static final String ADDREPORTPHOTO = "/report/addReportPhoto";
    //校验短信验证码
    public static final String CHECKMESSAGEINFO = "/sms/checkMessageInfo";
    //更新收藏的掌握状态
    public static final String GRASPCOLLECTSTATUS = "/collect/graspCollectStatus";
    //忽略好友
    public static final String SETFRIENDIGNORE = "/tencent/setFriendIgnore";
    //删除好友
    public static final String DELETEFRIEND = "/tencent/user/deleteFriend";
    //拉黑好友
    public static final String SETFRIENDBLACK = "/tencent/user/setBlack";
    //举报用户
    public static final String REPORTUSER = "/report/reportUser";
    //上传头像
    public static final String UPDATEICON = "/tencent/updateIcon";
    //微信登录
    public static final String LOGINBYWX = "/tencent/user/loginByWx";

    //--------------------------------------通信录获取好友--------------------------------------
    public static final String MYTXL = "/tencent/getMyFriendList";
    //修改我在群里的昵称
    public static final String UPDATEMYGROUPNICK = "/tencent/group/updateTeamNick";
    //----------------------------------------im云注册--------------------------------------
    public static final String REGISTERUSER = "/tencent/user/registerUser";
    //更新登录时间
    public static final String UPDATELOGINTIME = "/tencent/login/updateLoginTime";
    //获取推荐
    public static final String GETRECOMMEND = "/user/getRecommend";
    //查询我收藏的库状态
    public static final String CollectStatus = "/collect/getCollectLibraryStatus";
    //通过关键字查询收藏
    public static final String QUERYCOLLECTBYKEY = "/collect/queryCollectByKey";
    //获取所有库列表
    public static final String GETALLLIIBRARY = "/collect/getLibraryList";
    //获取定制报价
    public static final String GETQUESTIONPRICE = "/collect/getQuestionPrice";
    //发送问题
    public static final String SENDQUESTION = "/collect/sendQuestionById";
    //收藏转订单
    public static final String TRANSLATECOLLECTFORORDER = "/collect/translateCollectForOrder";
    //订单信息变更
    public static final String TRANSLATEORDERINFOCHANGE = "/collect/translateOrderInfoChange";
    //订单支付
    public static final String PAYFORORDER = "/collect/payforOrder";
    //设置订单显示
    public static final String SETORDERDIAPLAY = "/records/setOrderDisplay";
    //查询用户消费记录
    public static final String QUERYCONSUMPTIONBYUSER = "/records/queryConsumptionByUser";
    //创建新语音路径
    public static final String CREATENEWVOICE = "/tencent/voice/createNewVoicePath";
    //发送文本信息
    public static final String SENDMESSAGEBYTEXT = "/tencent/chat/sendMessageByText";
    //发送语音
    public static final String SENDMESSAGEBYVOICE = "/tencent/chat/sendMessageByVoice";
    //发送时间c2c
    public static final String SENDC2CTIME = "/tencent/sendTimeMessageC2C";
    //获取注册验证码
    public static final String GETMESSAGEBYREGISTER = "/sms/getMessageByRegister";
    //获取忘记密码验证码
    public static final String GETMESSAGEBYFORGET = "/sms/getMessageByForget";
    //修改密码
    public static final String CHANGEPWD = "/user/changePwd";
    /**
     * 获取用户信息
     */
    public static final String GETINFO = "/user/getInfo";
    /**
     * 获取教育程度
     */
    public static final String GETEDUCATION = "/user/getEducation";
    /**
     * 添加爱好
     */
    public static final String ADDHOBBYBYID = "/user/addHobbyById";
    /**
     * 获取所有爱好列表
     */
    public static final String GETALLHOBBYLIST = "/user/getAllHobbyList";
    /**
     * 改变我的可见状态
     */
    public static final String CHANGEMYSEEGROUPSTATUSBYID = "/user/setMySeeGroupStatusById";
    /**
     * 改变我的可见状态
     */
    public static final String CHANGEMYSEEGROUPSTATUS = "/user/setMySeeGroupStauts";
    /**
     * 通过id查询用户信息
     */
    public static final String QUERYUSERINFOBYID = "/user/queryUserInfoByID";
    //通过mac创建id
    public static final String CREATEIDBYMAC = "/user/createIdByMac";
    //添加好友
    public static final String ADDFRIEND = "/yunxin/user/addFriend";
    //查询浏览总数
    public static final String QUERYSEESUM = "/user/getSeeSum";
    /**
     * 查询所有的看过我日期
     */
    public static final String QUERYUSERBYSEEBYDAY = "/user/getBroserBeSeeList";
    /**
     * 查询日期可查看看过我的人
     */
    public static final String QUERYUSERBYSEEBYALL = "/user/getBeSeeSumById";
    /**
     * 查询所有我看过的人的日期
     */
    public static final String QUERYUSERBYMYSEEBYDAY = "/user/getBroserMyseeList";
    /**
     * 查询所有我看过的日期，可查看
     */
    public static final String QUERYUSERBYMYSEEBYALL = "/user/getSeeSumById";
    /**
     * 删除看过我的人的记录
     */
    public static final String DELETEBESEEBYID = "/user/clearBeSee";
    /**
     * 删除我看过的人的记录
     */
    public static final String DELETEMYSEEBYID = "/user/clearSee";
    /**
     * 删除看过我的人的记录
     */
    public static final String DELETEBESEE = "/user/clearBeSee";
    /**
     * 删除我看过的人的记录
     */
    public static final String DELETEMYSEE = "/user/clearSee";
    /**
     * 收藏用户
     */
    public static final String SETUSERCOLLECT = "/user/setUserCollect";
    /**
     * 收藏好友
     */
    public static final String SETFRIENDCOLLECT = "/user/setFriendCollect";
    //设置菜单提醒
    public static final String SETMENUREMIND = "/user/setMenuRemind";
    //设置聊天语音播放
    public static final String SETSOUNDTIME = "/user/setSoundTime";

    /**
     * Sits under /user and is separate from UPDATELOGINTIME, which points at a different path
     * under /tencent/login; the two strings are not interchangeable.
     */
    public static final String UPDATEUSERLOGIN = "/user/updateUserLogin";
    /**
     * Uses the /system prefix shared with GETSYSTEMTEXT, GETSYSTEMMESSAGEBYID and
     * SETIGNOREFROSYSTEM.
     */
    public static final String GETHOMEMESSAGE = "/system/getHomeMessage";
    /**
     * Holds the same string as GETHOMEUSERINFO below. The two are separate constants, so editing
     * only one would send their callers to different endpoints.
     */
    public static final String GETUSERHOMEINFO = "/tencent/getUserHomeInfo";
    //查询知识库状态
    public static final String GETCOLLECTLIBSTATUS = "/collect/getCollectLibraryStatus";
    /**
     * 通过id查询用户信息（不记录浏览）
     */
    public static final String QUERYUSERINFOBYIDNOLOG = "/user/queryUserInfoByIDNoLog";
    //删除腾讯系统通知
    public static final String DELETESYSTEM = "/tencent/deleteSystemByUser";
    //更新用户微信openid
    public static final String UPDATEUSERWXOPENID = "/user/updateUserWxOpenId";
    //*******************************************腾讯接口******************************
    public static final String GETALLREPORTLIST = "/report/getAllReportList";//获取所有举报列表
    /**
     * Search path of the face-group set with JOINFACEGROUP and CREATEFACEGROUP. It and the create
     * path sit under /tencent/group, while the join path sits under /tencent/team.
     */
    public static final String GETFACEGROUPBYKEY = "/tencent/group/searchGroupByFace";//搜索群
    /**
     * Points under /tencent/team, not /tencent/group like its search and create partners, so the
     * prefix cannot be inferred from the neighbouring constants.
     */
    public static final String JOINFACEGROUP = "/tencent/team/joinGroupByFace";//加入群
    /**
     * Same path as JOINFACEGROUP, so either name reaches the join-by-face endpoint; if that path
     * moves, both must be edited together.
     */
    public static final String ADDINGROUP = "/tencent/team/joinGroupByFace";
    /**
     * Completes the face-group set; CREATEGROUP further down is a separate createGroup path under
     * the same /tencent/group prefix.
     */
    public static final String CREATEFACEGROUP = "/tencent/group/createGroupByFace";
    //获取主页信息
    public static final String GETHOMEUSERINFO = "/tencent/getUserHomeInfo";

    /**
     * These four group-list paths start with /group, without the /tencent prefix that most other
     * group endpoints in this class carry.
     */
    public static final String GETGROUPLISTBYCREATE = "/group/getGroupListByCreate";
    /**
     * Join-based list, the sibling of the create-based list above, under the same /group prefix.
     */
    public static final String GETGROUPLISTBYJOIN = "/group/getGroupListByJoin";
    /**
     * Recommendation list for groups, distinct from GETRECOMMEND, which sits under /user.
     */
    public static final String GETGROUPLISTBYRECOMMEND = "/group/getGroupListByRecommend";
    /**
     * The constant name ends in BYSEE, but the path is getGroupMySeeList rather than the
     * getGroupListBy form of the three above, so it cannot be built from that pattern.
     */
    public static final String GETGROUPLISTBYSEE = "/group/getGroupMySeeList";

    //--------------------------------------群聊接口------------------
    public static final String CREATEGROUP = "/tencent/group/createGroup";
    /**
     * Different from JOINFACEGROUP and ADDINGROUP, which share a path under /tencent/team; this
     * one sits under /tencent/group.
     */
    public static final String ADDGROUP = "/tencent/group/addGroup";
    //查询群
    public static final String QUERYGROUP = "/tencent/group/queryGroup";
    //查询我加入的群详情
    public static final String QUERYGROUPDETAIL = "/tencent/group/queryGroupDetailMyJoin";
    //查询群详情
    public static final String QUERYGROUPINFO = "/tencent/group/queryGroupDetail";
    /**
     * Removal path for a group; LEAVEGROUP and KICKMEMBERFROMGROUP below are separate paths for
     * leaving and for removing a member.
     */
    public static final String REMOVEGROUP = "/tencent/group/removeGroup";
    /**
     * Sits under /tencent/team rather than /tencent/group, unlike the intro and icon update paths
     * that follow it.
     */
    public static final String UPDATEGROUPNAMEBYOWNER = "/tencent/team/updateGroupNameByOwner";
    /**
     * Goes with UPDATEGROUPICON and UPDATEGROUPCUSTOM; all three sit under /tencent/group, with
     * one path for each group field.
     */
    public static final String UPDATEGROUPINTRO = "/tencent/group/updateGroupIntro";
    /**
     * Icon path for a group; UPDATEICON is a separate path directly under /tencent, so the two
     * must not be swapped.
     */
    public static final String UPDATEGROUPICON = "/tencent/group/updateGroupIcon";
    //获取群聊好友列表
    public static final String MYFRIENDSFROMGROUP = "/tencent/group/getFriendListForGroup";
    /**
     * 禁言
     */
    public static final String MUTETEAM = "/tencent/group/muteTeam";
    //获取群备注列表
    public static final String GETGROUPLISTMEMO = "/tencent/group/getGroupListMemo";
    /**
     * 修改个人的对群的别名
     */
    public static final String CHANGEGROUP = "/tencent/group/updateTeamNick";
    //修改群备注
    public static final String CHANGEGROUPMEMO = "/tencent/group/changeGroupMemo";
    //收藏群聊
    public static final String SETGROUPCOLLECT = "/tencent/group/setGroupCollect";
    //退出群
    public static final String LEAVEGROUP = "/tencent/group/leaveGroup";
    /**
     * Group question path under /tencent/group, separate from GETQUESTION, which sits directly at
     * the server root.
     */
    public static final String GETGROUPQUESTION = "/tencent/group/getGroupQuestion";
    //群主转移权限
    public static final String CHANGEOWNER = "/tencent/group/changeOwner";
    /**
     * The path ends in kickGroup under /tencent/group, next to CHANGEOWNER and LEAVEGROUP among
     * the membership-change paths.
     */
    public static final String KICKMEMBERFROMGROUP = "/tencent/group/kickGroup";
    //改变接收消息提醒方式
    public static final String SETVOICETYPE = "/tencent/changePlayReceiver";
    //----------------------------------------------------------------------------------------------------------
    public static final String UPDATEGROUPCUSTOM = "/tencent/group/updateGroupCustom";
    //-----------------------  更改好友信息---------------------------
    public static final String CHANGEFRIENDMEMO = "/tencent/user/updateFriendMemo";
    //发送群聊时间消息
    public static final String SENDGROUPTIME="/tencent/group/sendTimeMessage";
    //发送群文本消息
    public static final String SENDGROUPMESSAGEBYTEXT = "/tencent/group/sendGroupMessage";
    //发送群语音消息
    public static final String SENDGROUPMESSAGEBYVOICE = "/tencent/group/sendGroupVoiceMessage";
    //群主发送群消息
    public static final String SENDTEAMMESSAGEBYOWNER = "/tencent/chat/sendTeamMessageByOwner";

}
