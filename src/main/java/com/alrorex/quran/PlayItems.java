/*
 * Builds the list rows for one storage folder by pairing each name with its expected byte size,
 * taken by position from two arrays. For each name it checks folder/name.mp3 and deletes files
 * that are smaller than expected. A remaining file is opened with a MediaPlayer to read its
 * duration, and a zero duration or an error marks it as not downloaded. The size label shows the
 * real file size for usable files and the expected size otherwise, in KB or MB with one decimal.
 */
package com.alrorex.quran;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayItems {
    /**
     * prayerId is used only as the folder name under external storage.
     */
    public ArrayList<PlayItem> getList(String prayerId) {

        // Each entry is also used verbatim as a file name, including any spaces it contains.
        String[] _chapterNames = {
                "Al-Fatiha",
                "Al-Baqarah",
                "Al-Imran",
                "An-Nisa",
                "Al-Maidah",
                "Al-Anam",
                "Al-Araf",
                "Al-Anfal",
                "At-Tawbah",
                "Yunes",
                "Hud",
                "Youssouf",
                "Ar-Rad",
                "Ibrahim",
                "Al-Hijr",
                "An-Nahl",
                "Al-Isra",
                "Al-Kahf",
                "Maryam",
                "Ta-Ha",
                "Al-Anbiya",
                "Al-Hajj",
                "Al-Mouminoune",
                "An-Nour",
                "Al-Furqane",
                "Ash-Shuara",
                "An-Naml",
                "Al-Qasas",
                "Al-Ankabut",
                "Ar-Rum",
                "Luqman",
                "As-Sajda",
                "Al-Ahzab",
                "Saba",
                "Fatir",
                "Ya-Sin",
                "As-Saffat",
                "Sad",
                "Az-Zumar",
                "Ghafir",
                "Fussilat",
                "Ash-shoura",
                "Azzukhruf",
                "Ad-Dukhan",
                "Al-Jathya",
                "Al-Ahqaf",
                "Muhammad",
                "Al-Fath",
                "Al.Hujurat",
                "Qaf",
                "Ad-Dariyat",
                "At-Tur",
                "An-Najm",
                "Al-Qamar",
                "Ar-Rahman",
                "Al-WAQI",
                "Al-Hadid",
                "Al-Mujadalah",
                "Al-Hashr",
                "Al-Mumtahanah",
                "As-Saff",
                "Al-Jumua",
                "Al-Munafiqun",
                "At-Tagabun",
                "At-Talaq",
                "At-Tahrim",
                "Al-Mulk",
                "Al-Qalam",
                "Al-Haqqah",
                "Al-Ma arij",
                "Nuh",
                "Al-Jinn",
                "Al-Muzzammil",
                "Al-Muddattir",
                "Al-Qiyamah",
                "Al-Insan",
                "Al-Mursalate",
                "An-Naba",
                "An-Naziate",
                "Abasa",
                "At-Takwir",
                "Al-Infitar",
                "Al-Mutaffifine",
                "Al-Inshiqaq",
                "Al-Buraj",
                "At-Taroq",
                "Al-Ala",
                "Al-Gasiyah",
                "Al-Fajr",
                "Al-Balad",
                "Ash-Shams",
                "Al-Layl",
                "Ad-Duha",
                "As-Sarh",
                "At-Tin",
                "Al-Alaq",
                "Al-Qadr",
                "Al-Bayyinah",
                "Az-Zalzalah",
                "Al-Adiyate",
                "Al-Qariah",
                "At-Takathur",
                "Al-Asr",
                "Al-Humazah ",
                "Al-Fil",
                "Quraysh",
                "Al-Maun",
                "Al-Kawtar",
                "Al-Kafiroune",
                "An-Nasr",
                "Al-Masad",
                "Al-Ikhlas",
                "Al-Falaq",
                "An-Nass",
        };
        // Expected size in bytes for the name at the same index; the loop indexes this array by
        // name position, so both arrays must keep the same order and length.
        double[] _fileSize = {
                658817,
                98157827,
                20166870,
                22593538,
                22068165,
                23481281,
                25924461,
                11208536,
                19158120,
                13315457,
                16105752,
                15854350,
                7775826,
                7620136,
                5782160,
                13250464,
                13006794,
                12058235,
                8443933,
                10727662,
                9438258,
                10234679,
                9019463,
                10331019,
                6664054,
                10482320,
                8660018,
                11087316,
                8448740,
                6785889,
                4559839,
                2977027,
                11428371,
                7077834,
                6207016,
                5597840,
                7975192,
                6296668,
                10321615,
                10122666,
                8025974,
                7263408,
                7075953,
                2969713,
                4077096,
                6605749,
                5506934,
                5468900,
                3429886,
                3883372,
                3713262,
                3059574,
                3415048,
                3488400,
                3994131,
                4121399,
                5495980,
                4889608,
                4326408,
                3405435,
                2034738,
                1538646,
                1684728,
                2116476,
                2625339,
                2447082,
                3149249,
                2954898,
                2639968,
                2069247,
                2078016,
                2389189,
                1847935,
                2366623,
                1482014,
                2299542,
                1908961,
                2044786,
                1837490,
                1453796,
                1046919,
                841703,
                1770170,
                1046265,
                1037906,
                648159,
                680968,
                890784,
                1347404,
                727571,
                571254,
                721510,
                427058,
                275339,
                355587,
                644397,
                292266,
                893083,
                367708,
                417445,
                378784,
                323195,
                173775,
                357259,
                265099,
                248172,
                293520,
                156221,
                316090,
                219541,
                262173,
                152041,
                222049,
                937332,
        };

        ArrayList<PlayItem> list = new ArrayList<PlayItem>();
        // One variable is reused across iterations; each player it holds is released before the
        // next file is probed.
        MediaPlayer mp = null;
        String fileLocation = Environment.getExternalStorageDirectory() + "/" + prayerId + "/";

        for (int i = 0; i < _chapterNames.length; i++) {

            File file =  new File(fileLocation + _chapterNames[i] + ".mp3");

            PlayItem item = new PlayItem();
            // Numbered from 1 and zero-padded: index 0 gives "001", index 9 gives "010".
            item.ID = String.format("%03d", (i+1));
            item.TITLE = _chapterNames[i];

            // a file smaller than the expected size is an incomplete download
            if((file != null) && (file.length() > 0) && (_fileSize[i] > file.length())){
                file.delete();
            }

            item.IS_DOWNLOADED = (file != null && file.exists());

            if(item.IS_DOWNLOADED) {
                // Replaces the expected size with the real one so the label matches the file on
                // disk.
                _fileSize[i] = file.length();
                try {
                    // prepare blocks the calling thread for each downloaded file.
                    mp = new MediaPlayer();
                    mp.setDataSource(file.getPath());
                    mp.prepare();
                    int duration = mp.getDuration();
                    // A zero duration marks the row as not downloaded but leaves the file in
                    // place, and the label then reads "00:00".
                    if(duration == 0){
                        item.IS_DOWNLOADED = false;
                    }
                    item.DURATION = "Duration: " +
                            String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(duration)));
                    mp.release();
                } catch (Exception ex) {
                    // The release on the success path is skipped when an earlier step throws, so
                    // the player is released here instead.
                    item.IS_DOWNLOADED = false;
                    if (mp != null) mp.release();
                }
            }

            // 1048576 is 1024 × 1024: 658817 bytes falls below it, giving 658817 / 1024 ≈ 643.376
            // and "643.4 KB"; 98157827 gives about 93.61 and "93.6 MB".
            item.SIZE = (_fileSize[i] >= 1048576) ?
                    getRoundedValue((double)_fileSize[i] / 1024 / 1024) + " MB" :
                    getRoundedValue((double)_fileSize[i] / 1024) + " KB";
            list.add(item);
        }
        return list;
    }
    /**
     * Keeps one decimal by rounding d × 10 half up: 643.376 becomes 6434 and then 643.4; a whole
     * value prints with ".0", such as "2.0".
     */
    private double getRoundedValue(double d) {
        return (double) Math.round(d * 10) / 10;
    }
}
