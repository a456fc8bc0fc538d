/*
 * Builds the options tab of the folder-deletion node's dialog, with a folder id spinner and a
 * result format combo box laid out in a grid. The dialog keeps its own settings object between the
 * widgets and the framework's settings store. On load, stored values are read into that object and
 * then pushed into the widgets. On save, widget values are copied into it, validated and then
 * written out. The widgets are created in the constructor, so load and save both need the panel to
 * have been built first.
 */
package com.bratavan.nodes.brevo.v3.operation.deletefolder;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class DeleteFolderNodeDialog
        extends
            NodeDialogPane
{

    /**
     * Holder that both load and save go through, so its keys and defaults decide what the dialog
     * persists.
     */
    private final DeleteFolderNodeSettings nodeSettings =
            new DeleteFolderNodeSettings();

    private JSpinner folderId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteFolderNodeDialog()
    {
        addTab("Options", createOptionsPanel());
    }

    // form elements ------------------------------------------------------------------------------

    private Component createOptionsPanel()
    {
        // Each row has three columns: a label button anchored east, an empty spacer label, and the
        // input. Only the input gets weightx 1.0 and horizontal fill, so it takes all extra width.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        {
            LabelButton folderIdLabel = new LabelButton("Folder Id:");
            panel.add(folderIdLabel, gbc);
        }

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        {
            JLabel folderIdSpacer = new JLabel("");
            panel.add(folderIdSpacer, gbc);
        }
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded. The Integer default and step of 1
        // make getValue return an Integer, which saveSettingsTo relies on when it casts.
        folderId = new JSpinner(new SpinnerNumberModel(
                DeleteFolderNodeSettings.FOLDER_ID_DEFAULT_VALUE,
                DeleteFolderNodeSettings.FOLDER_ID_MINIMUM_VALUE,
                DeleteFolderNodeSettings.FOLDER_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(folderId, gbc);

        // The same constraints object is reused, so weightx, fill and anchor must be reset here
        // before the second row is laid out.
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), gbc);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        {
            JLabel resultFormatSpacer = new JLabel("");
            panel.add(resultFormatSpacer, gbc);
        }
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Offers the mapper instances from the settings class. getResponseMapper returns one of
        // these same objects, so setSelectedItem on load finds it in the list.
        resultFormat = new JComboBox<>(DeleteFolderNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, gbc);

        gbc.gridy++;

        return panel;
    }

    private void updateComponents()
    {
    }

    // backend interaction ------------------------------------------------------------------------

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException
    {
        nodeSettings.folderId(((Integer) folderId.getValue()).intValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat
                .getSelectedItem()).identifier());
        // Runs after both values are copied, so an empty result format throws before anything is
        // written to the settings store.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs)
            throws NotConfigurableException
    {
        nodeSettings.loadSettingsFrom(settings);
        folderId.setValue(nodeSettings.folderId());
        // getResponseMapper throws when the stored identifier matches no mapper, so loading fails
        // at this step instead of leaving the combo box without a selection.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
