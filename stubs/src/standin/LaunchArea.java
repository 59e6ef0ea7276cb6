package standin;

import static standin.Store.only;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests of the app's launch: boards (curricula) and grades, the live class switch and the
 * server clock.
 */
public class LaunchArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1
        router.get("/contentapi/v1/curriculum", request ->
                Store.project(store.select("curriculum", request.filters()), request.param("projection")));

        // contentapi/v1/grades?filters[curriculumId]=1,2: one row per board and grade, in board order
        router.get("/contentapi/v1/grades", request -> {
            Map<String, String> filters = request.filters();
            String ids = filters.get("curriculumId");
            List<Map<String, Object>> boards = new ArrayList<>();
            if (ids == null) {
                boards = store.all("curriculum");
            } else {
                for (String id : ids.split(",")) {
                    if (id.trim().isEmpty())
                        continue;
                    Map<String, Object> board = store.find("curriculum", "id", id.trim());
                    if (board == null)
                        return Reply.error(404, "Unknown curriculumId " + id.trim());
                    boards.add(board);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> board : boards) {
                for (Map<String, Object> link : store.select("curriculum_grades", only("curriculumId", board.get("id")))) {
                    Map<String, Object> grade = store.find("grades", "id", link.get("gradeId"));
                    if (grade == null)
                        continue;
                    grade.put("curriculumId", board.get("id"));
                    grade.put("curriculumName", board.get("name"));
                    if (Store.matches(grade, filters))
                        rows.add(grade);
                }
            }
            return Store.project(rows, request.param("projection"));
        });

        // etutorapi/v1/class_status: whether live classes show, and the apps that open each live host
        router.get("/etutorapi/v1/class_status", request -> {
            List<Map<String, Object>> rows = store.all("live_class_control");
            return rows.isEmpty() ? Reply.error(404, "Live class status is not set") : rows.get(0);
        });

        // corephp/uf/get_server_time: the server's clock in seconds, as {"time": ...}
        router.get("/corephp/uf/get_server_time", request -> {
            Map<String, Object> clock = new LinkedHashMap<>();
            clock.put("time", System.currentTimeMillis() / 1000);
            return Reply.json(200, clock);
        });
    }
}
