/* 功能配置：每项功能的编号、表单、流程表单类型、图标和颜色 */
var functionConfigs = [
    {functionid: "AQWH", formid: "form_aqwh", formtype: ["STORE_WF_AQWH"], name: "安全文化", icon: "fa-shield", color: "#E7505A"},
    {functionid: "FLFG", formid: "form_flfg", formtype: ["STORE_WF_FLFG"], name: "法律法规", icon: "fa-balance-scale", color: "#8E44AD"},
    {functionid: "WJZX", formid: "form_wjzx", formtype: ["STORE_WF_WJZX"], name: "文件中心", icon: "fa-file-text", color: "#3598DC"},
    {functionid: "XXZX", formid: "form_xxzx", formtype: ["STORE_WF_XXZX"], name: "消息中心", icon: "fa-envelope", color: "#2AA9B5"}
];

/* 按流程表单类型取功能配置，返回 JSON 文本，找不到时为 "{}" */
function getFunctionConfigsWithFormType(formType) {
    return toJsonString(findFunctionConfig(functionConfigs, formType));
}
