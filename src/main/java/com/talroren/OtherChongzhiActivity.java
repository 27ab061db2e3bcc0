package com.talroren;

/**
 * 其他充值（类型 8）：列表项用浏览器打开，由 ChongZhiListSubActivity 处理
 */
public class OtherChongzhiActivity extends ChongZhiListSubActivity {
}
