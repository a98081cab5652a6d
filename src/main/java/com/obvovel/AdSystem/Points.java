package com.obvovel.AdSystem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Points that the server grants, as the "Points" list of its reply: each grant has a "Source", a
 * "Delta" and the user's "Total".
 */
public class Points implements Communicator.ICommunicatorModule
{
	private Communicator communicator;
	private IPoints iPoints;

	public interface IPoints
	{
		public boolean OnPointsReceived(String source, int delta, int total);
	}

	public Points(Communicator communicator, IPoints iPoints)
	{
		this.communicator = communicator;
		this.iPoints = iPoints;
		communicator.SetPoints(this);
	}

	@Override
	public void Release()
	{
		communicator.SetPoints(null);
	}

	@Override
	public void Refresh(JSONObject response)
	{
		JSONArray grants = response.optJSONArray("Points");
		for (int i = 0; grants != null && i < grants.length(); i++)
		{
			JSONObject grant = grants.optJSONObject(i);
			if (grant != null)
				iPoints.OnPointsReceived(grant.optString("Source"), grant.optInt("Delta"), grant.optInt("Total"));
		}
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		return new HashMap<String, HashMap<String, String>>();
	}
}
