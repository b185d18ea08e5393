package com.bradavan.jingshuiqiszs.bean;

/**
 * Weather of one city, the reply of the web API's location call. errcode 0 means data is set.
 */
public class WeatherBean {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 天气, e.g. "晴"
         */
        private String weather;
        /**
         * URL of the weather picture
         */
        private String weather_img;
        /**
         * Range with a full-width tilde, e.g. "20～28℃"
         */
        private String temperature;
        private String city;
        /**
         * Air quality index as text, e.g. "85"
         */
        private String aqi;
        private String pm2_5;

        public String getWeather() {
            return weather;
        }

        public String getWeather_img() {
            return weather_img;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getCity() {
            return city;
        }

        public String getAqi() {
            return aqi;
        }

        public String getPm2_5() {
            return pm2_5;
        }
    }
}
