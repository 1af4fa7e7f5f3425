/*
 * A main screen built by BaseMainFragment that requests the column list each time its view is
 * created. A successful reply hands response.data to setMenus; a failure shows a toast.
 */
package com.pellevia.android.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pellevia.android.api.Api;
import com.pellevia.android.api.Response;

import java.util.ArrayList;

public class MainFragment extends BaseMainFragment{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public MainFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sent after the base view is built; the reply reaches onApiColumnUpdate by name.
        Api.getColumns(mApiHandler,"onApiColumnUpdate");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onMenuClick(int position) {
        super.onMenuClick(position);
    }

    public void onApiColumnUpdate(Message message){
        if(message.arg1 == Api.API_OK){
            Response response = (Response) message.obj;
            // response.data is passed to setMenus as a raw ArrayList without a check on its
            // contents.
            setMenus((ArrayList) response.data);
        }else{
            Toast.makeText(getContext(), "获取栏目数据失败!", Toast.LENGTH_SHORT).show();
        }
    }
}
