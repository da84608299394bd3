/* 项目工具：在给定的功能配置列表中找流程表单类型所属的功能 */
function findFunctionConfig(configs, formType) {
    return findFirst(configs, function (config) {
        return arrayContains(config.formtype, formType);
    });
}
