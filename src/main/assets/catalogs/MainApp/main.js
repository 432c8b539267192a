// The main catalog's scripts: each records what the app told the catalog, in order.
var events = [];

function record(name, params) {
    events.push({ name: name, params: params });
}

function onLaunch(params) { record("launch", params); }
function onForeground(params) { record("foreground", params); }
function onBackground(params) { record("background", params); }
function onSwitchSubView(params) { record("subview", params); }
function onLink(params) { record("link", params); }
function onNotify(params) { record("notify", params); }
function onRegisterNotifications(params) { record("register-notifications", params); }
function onReceive(params) { record("receive", params); }
function onInstall(params) { record("install", params); }
function onUninstall(params) { record("uninstall", params); }
function onOpen(params) { record("open", params); }
function onClose(params) { record("close", params); }
