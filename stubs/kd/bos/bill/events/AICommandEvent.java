// Stand-in for the host's AI command event: the command's parameters in, the result out.
package kd.bos.bill.events;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public class AICommandEvent {

    private final AICommand command;
    private ApiResult result;

    public AICommandEvent(Map<String, Object> parameter) {
        this.command = new AICommand(parameter);
    }

    public AICommand getCommand() {
        return command;
    }

    public ApiResult getResult() {
        return result;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }

    public static class AICommand {

        private final Map<String, Object> parameter;

        AICommand(Map<String, Object> parameter) {
            this.parameter = parameter;
        }

        public Map<String, Object> getParameter() {
            return parameter;
        }
    }
}
