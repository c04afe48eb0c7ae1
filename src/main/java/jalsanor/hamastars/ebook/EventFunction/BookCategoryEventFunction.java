/*
 * Click and long-click handlers for the bookcase category screen, all acting on one
 * BookCategoryMain held in a static Context. Category buttons carry a tag of the form name +
 * "-=??=-" + ID, and each handler splits it to get the display name and the category ID. A click
 * either opens that category's bookcase or, in parent-selection mode, picks it as a parent. A long
 * click opens a menu to delete or rename the category. Deleting removes its book and category
 * records and then its folder, whose path is rebuilt from the chain of parent IDs. The folder
 * helpers at the end empty and remove a directory tree recursively.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.BookCategoryMain;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class BookCategoryEventFunction
{
	private static final String TAG = "BookCategoryEventFunction";
	/**
	 * Because this field is static, each new instance replaces the Context seen by every
	 * instance's listeners. The handlers cast it to BookCategoryMain, so it must be that activity.
	 */
	static Context activity = null;

	/**
	 * Holds the rename field between building the edit dialog and running its OK handler, which
	 * reads the typed name from it.
	 */
	CustomEditText editName;

	public BookCategoryEventFunction(Context activity)
	{
		BookCategoryEventFunction.activity = activity;
	}

	public View.OnClickListener EnterCategoryBook = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag separator "-=??=-" is six characters long, hence the +6. For example,
			// "Novels-=??=-12" gives the name "Novels" and the ID "12".
			String name = (String) v.getTag();

			// In parent-selection mode only the ID is passed on, and the screen does not change.
			if (((BookCategoryMain) activity).getIsParentCategorySelectStatus())
			{
				((BookCategoryMain) activity).updateNewCategoryParentCategoryData(name.substring(name.indexOf("-=??=-") + 6));
			}
			else
			{
				// Stored globally so the bookcase screen started below can read the chosen
				// category.
				GlobalSetting.bookCaseTitleName = name.substring(0, name.indexOf("-=??=-"));
				GlobalSetting.latestSelectedBookCaseCategoryID = name.substring(name.indexOf("-=??=-") + 6);

				DebugMessage.informationLog(TAG, "EnterCategoryBook", "名稱: " + GlobalSetting.bookCaseTitleName + "  ID: "
						+ GlobalSetting.latestSelectedBookCaseCategoryID);

				Intent intent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putBoolean("isShowNetworkAlertEnabled", false);
				intent.putExtras(myBundle);
				intent.setClass(activity, FliperBookCase.class);
				// The category screen finishes right after starting the bookcase, so going back
				// does not return to it.
				activity.startActivity(intent);
				((BookCategoryMain) activity).finish();
			}
		}
	};

	public View.OnClickListener AddNewCategoryBook = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Switches the screen into edit mode: the finish button replaces the add button, and
			// the section is rebuilt with editState on.
			Log.d("category", "建立新分類: ");
			((BookCategoryMain) activity).finishCategoryButton.setVisibility(View.VISIBLE);
			((BookCategoryMain) activity).addCategoryButton.setVisibility(View.GONE);
			((BookCategoryMain) activity).currentEditState = BookCategoryMain.editState.on;

			((BookCategoryMain) activity).initialBookCategorySectionV2();
		}
	};
	public View.OnClickListener modifyCateName = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

		}
	};
	public View.OnClickListener FinishAddCategory = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			((BookCategoryMain) activity).editEnd();
		}
	};

	/**
	 * Long-click data is kept in the listener's fields because onSelected runs later, when the
	 * user picks a menu item. It therefore always acts on the category that was long-pressed most
	 * recently.
	 */
	public View.OnLongClickListener CategoryLongClickOption = new View.OnLongClickListener()
	{
		String			  TargetName;
		// "-1" is the same root marker that the parent walk below stops at.
		String			  categoryID   = "-1";
		File 			  deleteDirectory;
		String 			  foldName;

		@Override
		public boolean onLongClick(View v)
		{
			String name = (String) v.getTag();
			this.TargetName = name.substring(0, name.indexOf("-=??=-"));

			DebugMessage.informationLog(TAG, "onLongClick", this.TargetName);

			this.categoryID = name.substring(name.indexOf("-=??=-") + 6);
			// The record is looked up by the ID from the tag.
			SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, this.categoryID);
			this.foldName = categoryData.getFoldName();

			// 取得父親ID路徑
			String categoryIDTemp = this.categoryID;
			String parent = "";
			// Walks up from the category until a record is missing or its parent is "-1",
			// prepending each parent ID, so ancestors end up ordered from top to bottom. For
			// example, 7 under 3 under 1 (whose parent is -1) gives "1/3/", while a top-level
			// category gives an empty prefix.
			while (categoryIDTemp.equals("-1") == false)
			{
				SellingCategoryData tempData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, categoryIDTemp);
				if (tempData == null || tempData.getParentID().equals("-1"))
				{
					categoryIDTemp = "-1";
					continue;
				}
				parent = tempData.getParentID() + File.separator + parent;
				categoryIDTemp = tempData.getParentID();
			}

			// 分類資料夾路徑
			this.deleteDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + parent + foldName
					+ "/");

			AlertDialog.Builder ab = new AlertDialog.Builder(activity);
			// The neutral button only dismisses the menu.
			ab.setNeutralButton(Config.StringsDic.get("cancelMsg").toString(), null);
			
		
			// The item order fixes the values of which in onSelected: 0 deletes and 1 renames.
			String item[] = new String[] { Utility.getString("deleteCategoryMsg", "刪除分類")+" "+TargetName, Utility.getString("edit","編輯")};
			ab.setItems(item, onSelected);
			ab.show();

			// Returning true consumes the long click, so no ordinary click follows it.
			return true;
		}

		DialogInterface.OnClickListener onSelected = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
				switch (which)
				{
					case 0:
						// The default category cannot be deleted; only a message is shown. Its
						// parts are joined with spaces when the device language is English.
						if (categoryID.equals(Config.defaultBookCaseCategoryID))
						{
							AlertDialog.Builder ab = new AlertDialog.Builder(activity);
							if (activity.getResources().getConfiguration().locale.getLanguage().equals("en"))
								ab.setMessage(Config.StringsDic.get("defaultMsg")+" "+Config.StringsDic.get("categoryMsg")+" "+TargetName+" "+ Config.StringsDic.get("cannotMsg")+" "+Config.StringsDic.get("deleteMsg"));
							else
								ab.setMessage(Config.StringsDic.get("defaultMsg")+Config.StringsDic.get("categoryMsg")+" "+TargetName+" "+ Config.StringsDic.get("cannotMsg")+Config.StringsDic.get("deleteMsg"));
							ab.setPositiveButton(Config.StringsDic.get("okMsg"), null);
							ab.show();
						}
						else
						{
							AlertDialog.Builder ab = new AlertDialog.Builder(activity);
							// listFiles returns null when the folder is missing or is not a
							// directory. That case falls into the plain confirm branch below, the
							// same as an empty folder.
							File[] subFile = deleteDirectory.listFiles();

							if (subFile != null && subFile.length > 0)
							{
								// 檢查是否含有子分類
								boolean hasCategory = false;

								// Any entry that Utility.isCategoryDirectory accepts blocks the
								// deletion, and the loop stops at the first one.
								for (File file : subFile)
								{
									if (Utility.isCategoryDirectory(file.getAbsolutePath()))
									{
										hasCategory = true;
										break;
									}

								}
								
								if (hasCategory)// 含有子分類
								{
									String categoryMsg = "";
									categoryMsg = "此分類("+TargetName+")含有子分類，無法刪除";
									ab.setMessage(categoryMsg);
									ab.setNegativeButton(Config.StringsDic.get("okMsg"), null);
								}
								else
								{

									String msg = "";
									msg = Config.StringsDic.get("confirmDeleteCategoryMsg") + " " + TargetName + " ?";
									msg += "\n" + Config.StringsDic.get("existBooksMsg") + ":\n";
									// Only subdirectories are listed as existing books. Each line
									// is the text after the last "/", which is the folder's own
									// name.
									for (int i = 0; i < subFile.length; i++)
									{
										if (subFile[i].isDirectory())
										{
											String tmp = subFile[i].toString();
											int position = tmp.lastIndexOf("/");
											msg += tmp.substring(position + 1, tmp.length()) + "\n";
										}
									}

									ab.setMessage(msg);
									ab.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											AlertDialog.Builder ab = new AlertDialog.Builder(activity);
											ab.setPositiveButton(Config.StringsDic.get("okMsg"), null);
											// The category is looked up again by folder name. Then
											// every book record under its ID is deleted, then the
											// category record, and only after that the folder. So
											// the records are gone whatever the folder deletion
											// returns.
											SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(
													GlobalSetting.dataOpenHelper, foldName);
											List<SellingBookData> bookData = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper,
													categoryData.getCategoryID());
											for (int i = 0; i < bookData.size(); i++)
												SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, bookData.get(i).getBookID());
											SellingDataOperator.Category.deleteCategory(GlobalSetting.dataOpenHelper, categoryID, false);

											if (BookEventFunction.deleteBook(deleteDirectory.toString()))
											{
												ab.setMessage(Config.StringsDic.get("deleteSuccessMsg"));
												// After a successful delete, the selection falls
												// back to the default category and the list is
												// rebuilt.
												GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
												GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
												((BookCategoryMain) activity).initialBookCategorySectionV2();
											}
											else
												ab.setMessage(Config.StringsDic.get("deleteFailMsg"));

											ab.show();
										}
									});

									ab.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
								}
							}
							// 若無book 刪除category
							else
							{
								// Same confirm-and-delete sequence as the branch above, but
								// without the book list in the message.
								ab.setMessage(Config.StringsDic.get("confirmDeleteCategoryMsg") + " " + TargetName + " ?");
								ab.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										AlertDialog.Builder ab = new AlertDialog.Builder(activity);
										ab.setPositiveButton(Config.StringsDic.get("okMsg"), null);
										SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(
												GlobalSetting.dataOpenHelper, foldName);
										List<SellingBookData> bookData = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper,
												categoryData.getCategoryID());
										for (int i = 0; i < bookData.size(); i++)
											SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, bookData.get(i).getBookID());

										SellingDataOperator.Category.deleteCategory(GlobalSetting.dataOpenHelper, categoryID, false);

										if (BookEventFunction.deleteBook(deleteDirectory.toString()))
										{
											ab.setMessage(Config.StringsDic.get("deleteSuccessMsg"));
											GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
											GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
											((BookCategoryMain) activity).initialBookCategorySectionV2();
										}
										else
											ab.setMessage(Config.StringsDic.get("deleteFailMsg"));

										ab.show();
									}
								});
								ab.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
							}

							// A single show covers every non-default outcome: the refusal, the
							// confirm with the book list, or the plain confirm.
							ab.show();
						}
						break;
						
					case 1:
						AlertDialog.Builder ab = new AlertDialog.Builder(activity);
						ab.setTitle(Utility.getString("edit","編輯"));
						// The field is stored on the outer class so the OK handler can read the
						// edited text. It starts out holding the current name.
						editName = new CustomEditText(activity);
						editName.setText(TargetName);
						ab.setView(editName);
						ab.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AlertDialog.Builder ab = new AlertDialog.Builder(activity);
								ab.setPositiveButton(Config.StringsDic.get("okMsg"), null);
								// Renames through BookEventFunction using the ID from the long
								// click, then rebuilds the list so the new name appears.
								BookEventFunction.modifyBookCaseCategoryName(categoryID, editName.getText().toString());
								ab.setMessage(Utility.getString("Done", "完成"));
								((BookCategoryMain)activity).initialBookCategorySectionV2();
								ab.show();
							}
						});
						ab.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
						ab.show();
						break;
					
				}

			}
		};
	};

	/**
	 * Returns true when the folder no longer exists after delFolder, so a path that never existed
	 * also counts as deleted.
	 */
	public boolean deleteCategory(String path)
	{
		path.substring(path.lastIndexOf("/") + 1);
		delFolder(path);
		return !new File(path).exists();
	}

	// 刪除資料夾及其內容
	public void delFolder(String folderPath)
	{
		// Any exception during deletion is caught and ignored. Callers learn the outcome only by
		// checking the path afterwards, as deleteCategory does.
		try
		{
			delAllFileFromFolder(folderPath);
			String filePath = folderPath.toString();
			File myFilePath = new File(filePath);
			// The folder is removed only after it has been emptied, because File.delete does not
			// remove a non-empty directory.
			if (myFilePath.exists())
				myFilePath.delete();
		}
		catch (Exception e)
		{
		}
	}

	// 遞迴刪除資料夾內所有檔案與子資料夾
	public void delAllFileFromFolder(String path)
	{
		try
		{
			File file = new File(path);
			// Missing paths and plain files are left untouched.
			if (!file.exists())
				return;
			if (!file.isDirectory())
				return;
			String[] tempList = file.list();
			for (int i = 0; i < tempList.length; i++)
			{
				File temp;
				// Avoids a doubled separator when the path already ends with one.
				if (path.endsWith(File.separator))
					temp = new File(path + tempList[i]);
				else
					temp = new File(path + File.separator + tempList[i]);

				if (temp.isFile())
					temp.delete();
				if (temp.isDirectory())
				{
					// Each subfolder is emptied recursively and then removed through delFolder,
					// which empties it once more before deleting the directory itself.
					delAllFileFromFolder(path + "/" + tempList[i]);
					delFolder(path + "/" + tempList[i]);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

}
