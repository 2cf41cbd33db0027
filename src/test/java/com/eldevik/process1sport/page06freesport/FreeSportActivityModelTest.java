/*
 * Checks how FreeSportActivityModel turns rep counts into a single free-training RecordPackage,
 * and that its state survives a Parcel round trip. After a first set of 10 reps the record has
 * type 0 and heat (60+10)*10*3/10 = 210, with good and bad ratios of 60 and 10 percent. After
 * unparcelling and a second set of 5 reps, the same record has heat (60+10)*15*3/10 = 315 and two
 * action entries.
 */
package com.eldevik.process1sport.page06freesport;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.RecordPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeSportActivityModelTest {

    @Test
    public void eachSetAddsItsHeatFromTheUsersWeightToOneFreeRecord() {
        // squat: version 2, ratio 0.3; the user weighs 60 kg
        FreeSportActivityModel model = new FreeSportActivityModel(MyApp.get(), Action.selectByActionId(1014));
        model.setGoodActionNum(6);
        model.setNormalActionNum(3);
        model.setBadActionNum(1);
        model.setsportnum(10);
        // The weight is read from UserinfoPref. Heat uses the cumulative reps times (weight + 10)
        // times the ratio 3/10, so 10 reps give 70*10*0.3 = 210.
        model.updateActionInfo(MyApp.get().getSharedPreferences("UserinfoPref", 0));
        RecordPackage record = RecordPackage.selectAll().get(0);
        assertEquals(0, record.getRecordPackageType());
        assertEquals("自由锻炼", record.getRecordPackageName());
        assertEquals((60 + 10) * 10 * 3 / 10, record.getRecordPackageHeat());
        assertEquals(100f, record.getRecordPackageAchieveration(), 0);
        // Six good and one bad out of 10 reps give 60 and 10 percent.
        assertEquals(60f, model.getaRecordPackageOss().getRecordPackagePerfectratio(), 0.001);
        assertEquals(10f, model.getaRecordPackageOss().getRecordPackageErrorratio(), 0.001);

        // handed on in a parcel between the sets, as the screens hand it on
        Parcel parcel = Parcel.obtain();
        // Flag 0 writes the model with the plain parcelable flags. The data position is rewound
        // before reading it back.
        parcel.writeParcelable(model, 0);
        parcel.setDataPosition(0);
        model = parcel.readParcelable(FreeSportActivityModel.class.getClassLoader());
        model.setsportnum(5);
        model.updateActionInfo(MyApp.get().getSharedPreferences("UserinfoPref", 0));
        // There is still one record, so the unparcelled model updates the existing row instead of
        // inserting a new one.
        assertEquals(1, RecordPackage.selectAll().size());
        assertEquals((60 + 10) * 15 * 3 / 10, RecordPackage.selectAll().get(0).getRecordPackageHeat());
        assertEquals(2, model.getaRecordPackageOss().RecordPackageActionOssList.size());
    }
}
