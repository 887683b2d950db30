/*
 * Parses a JSON payment request into string fields, keeps the raw text, and offers getters, a few
 * setters, an order id generator and a reduced JSON form. The ten required keys are read in one
 * try block. goodsId with goodsCount, ext, and goodsName with goodsDesc each sit in their own
 * block, so a missing optional key leaves only that group unread.
 */
package f.x.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo{
	
	private String os = "android";
	private String passport;
	private String serverID;
	private String roleId;
	private String localId;
	private String amount;
	private String roleName;
	private String serverName;
	private String roleLevel;//角色等级
	private String yuanbao;//玩家当前元宝数
	private String vipLevel;//VIP等级
	
	/**
	 * "0" is kept when the request has no goodsId.
	 */
	private String goodsId = "0";//商品唯一id
	private String goodsName;//商品名称
	private String goodsDesc;//物品描述
	private String goodsCount = "0";
	private String pay_ext;
	
	private String paramJson;//原始数据，JSON String类型
	
	

	public PayInfo(String paramJson)
	{
		// Stored before parsing, so toString returns the input even when it is not valid JSON.
		this.paramJson = paramJson;
		
		JSONObject json = null;
		try 
		{
			json = new JSONObject(paramJson);
			// getString throws on a missing key, which ends this block. If "amount" is missing,
			// passport through localId are set while amount through vipLevel stay null.
			this.passport = json.getString("passport");
			this.serverID = json.getString("serverID");
			this.roleId = json.getString("roleId");
			this.localId = json.getString("localId");
			this.amount = json.getString("amount");
			this.roleName = json.getString("roleName");
			this.serverName = json.getString("serverName");
			this.roleLevel = json.getString("roleLevel");
			this.yuanbao = json.getString("yuanbao");
			this.vipLevel = json.getString("vipLevel");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			if(json.has("goodsId"))
			{
				this.goodsId = json.getString("goodsId");
			    // goodsCount is read only alongside goodsId. If goodsCount is missing, goodsId is
			    // already replaced and goodsCount stays "0".
			    this.goodsCount = json.getString("goodsCount");
			}
									
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			if(json.has("ext"))
			{
				// Stored as pay_ext and returned by getPayParam.
				this.pay_ext = json.getString("ext");				
			}
									
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			if(json.has("goodsName"))
			{
				this.goodsName = json.getString("goodsName");
				// If goodsDesc is missing, goodsName is set and goodsDesc stays null.
				this.goodsDesc = json.getString("goodsDesc");
			}
									
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public String getAmount() 
	{
		return amount;
	}

	public String getGoodsCount() 
	{
		return goodsCount;
	}

	public String getGoodsDesc() 
	{
		return goodsDesc;
	}

	public String getGoodsId() 
	{
		return goodsId;
	}

	public String getGoodsName() 
	{
		return goodsName;
	}

	public String getLocalId() 
	{
		return localId;
	}

	public String getOs() 
	{
		return os;
	}

	public String getParamJson() 
	{
		return paramJson;
	}

	public String getPassport() 
	{
		return passport;
	}
	public String getPayOrderId() 
	{
		// Gives a new value on every call: passport, current milliseconds and a random number from
		// 0 to 999, e.g. "p1_123_57". A caller that needs the same id twice must keep the first
		// result.
		return getPassport() + "_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
	}

	public String getPayParam() 
	{
		return pay_ext;
	}

	public String getRoleId() 
	{
		return roleId;
	}

	public String getRoleLevel() 
	{
		return roleLevel;
	}

	public String getRoleName() 
	{
		return roleName;
	}

	public String getServerID() 
	{
		return serverID;
	}

	public String getServerName() 
	{
		return serverName;
	}
	
	public String getVipLevel() 
	{
		return vipLevel;
	}

	public String getYuanbao() 
	{
		return yuanbao;
	}

	public void setAmount(String amount) 
	{
		this.amount = amount;
	}

	public void setLocalId(String localId) 
	{
		this.localId = localId;
	}

	public void setParamJson(String paramJson) 
	{
		this.paramJson = paramJson;
	}

	public void setPassport(String passport) 
	{
		this.passport = passport;
	}

	public void setRoleId(String roleId) 
	{
		this.roleId = roleId;
	}


	public void setServerID(String serverID) 
	{
		this.serverID = serverID;
	}

	public String toJsonString()
	{
		// Only serverID, os and passport are written. org.json's put with a null value removes the
		// key, so unread fields are left out.
		JSONObject json = new JSONObject();
		try 
		{
			json.put("serverID",this.serverID);
			json.put("os",this.os);
			json.put("passport",this.passport);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public String toString() 
	{
		return this.paramJson;
	}
	
}
