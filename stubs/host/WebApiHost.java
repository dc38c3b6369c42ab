/* Stand-in for the host platform that loads these plug-ins (not its code): the start. It reads a request JSON file, creates the
 * plug-in named by its class name, calls execute with the request and prints the result.
 * Usage: WebApiHost <plug-in class> <request.json> */
package host;

import java.io.File;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.api.ApiResult;
import kd.scm.pur.api.PurWebApiService;

public class WebApiHost {

    public static void main(String[] args) throws Exception {
        Map<String, Object> param = new ObjectMapper().readValue(new File(args[1]), Map.class);
        PurWebApiService service = (PurWebApiService) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        ApiResult result = service.execute(param);
        System.out.println("success: " + result.getSuccess());
        System.out.println("message: " + result.getMessage());
    }
}
