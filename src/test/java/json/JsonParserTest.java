package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;

public class JsonParserTest {

    static class Bean {
        String name;
        int size;
    }

    @Test
    public void readsWhatItWroteAndGenericLists() {
        Bean bean = new Bean();
        bean.name = "a.jpg";
        bean.size = 3;
        Bean back = JsonParser.parse(JsonParser.toJson(bean), Bean.class);
        assertEquals("a.jpg", back.name);
        assertEquals(3, back.size);

        List<Bean> list = JsonParser.fromJsonByType("[{\"name\":\"x\"},{\"size\":2}]",
                new TypeToken<List<Bean>>() { }.getType());
        assertEquals(2, list.size());
        assertEquals("x", list.get(0).name);
        assertEquals(2, list.get(1).size);
    }

    @Test
    public void absentEmptyMalformedOrMisshapenTextGivesNull() {
        assertNull(JsonParser.fromJson(null, Bean.class));
        assertNull(JsonParser.fromJson("", Bean.class));
        assertNull(JsonParser.fromJson("  ", Bean.class));
        assertNull(JsonParser.fromJson("{\"name\":", Bean.class));
        assertNull(JsonParser.fromJson("{\"size\":\"many\"}", Bean.class));
        assertNull(JsonParser.fromJson("[1,2]", Bean.class));
        assertNull(JsonParser.toJson(null));
    }
}
