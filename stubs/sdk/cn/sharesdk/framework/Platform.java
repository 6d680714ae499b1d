// Stand-in for ShareSDK's share platform (not served by any registry): a named platform and the parameters of one
// share to it.
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();

    public static class ShareParams {
        private String text;
        private String imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
