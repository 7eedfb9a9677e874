-- Stand-in for the recording side of the IM server's chat-history plugin: every chat message
-- between two users of this host is posted, as the stanza's XML, to the stand-in server
-- (linktime_history_url, standin.ImChat), which keeps the history, the conversation list and the
-- unread counts; so is each user's coming online and going offline. Messages of the group
-- component are recorded by the component itself.
local http = require "net.http";
local url = module:get_option_string("linktime_history_url");
local component = "linktimegroup." .. module.host;

local function record(event)
	local stanza = event.stanza;
	if stanza.attr.type == "chat" and stanza:get_child("body") and not (stanza.attr.from or ""):find(component, 1, true) then
		http.request(url .. "?act=record", { method = "POST", body = tostring(stanza), headers = { ["Content-Type"] = "text/xml" } }, function() end);
	end
end
module:hook("message/bare", record, 10);
module:hook("message/full", record, 10);

local function presence(online)
	return function(event)
		http.request(url .. "?act=presence&online=" .. online .. "&user=" .. event.session.username, nil, function() end);
	end
end
module:hook("resource-bind", presence("1"));
module:hook("resource-unbind", presence("0"));
