/*
 * Builds the node's Swing options tab and moves values between its widgets and a
 * GetFolderListsNodeSettings instance. Each row holds a label, an optional enable checkbox and a
 * value widget. For limit, offset and sort, clicking either the checkbox or the label toggles
 * whether the value widget is enabled. On save, widget values are copied into the settings object,
 * validated and written out. On load, stored settings are read into that object, pushed into the
 * widgets, and updateComponents then syncs the enabled state.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolderlists;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class GetFolderListsNodeDialog extends NodeDialogPane {
    
    /**
     * Buffer between the widgets and the stored settings: each save overwrites it from the
     * widgets, and each load overwrites it from the stored settings.
     */
    private final GetFolderListsNodeSettings nodeSettings = new GetFolderListsNodeSettings();

    private JSpinner folderId;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    /**
     * Holds ResponseMapper objects rather than strings; save stores only the selected mapper's
     * identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;


    GetFolderListsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }


    /**
     * Lays rows out in a three-column grid. Column 0 holds the right-aligned label. Column 1 holds
     * the enable checkbox, or an empty JLabel that keeps the columns aligned. Column 2 holds the
     * value widget, which alone gets weightx 1 and horizontal fill, so it takes the spare width.
     * Each row resets gridx to 0 and advances gridy.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var folderIdLabel = new LabelButton("Folder Id:");
        panel.add(folderIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The folder id minimum and maximum are null, which SpinnerNumberModel treats as no bound;
        // the step is 1.
        folderId = new JSpinner(new SpinnerNumberModel(
            GetFolderListsNodeSettings.FOLDER_ID_DEFAULT_VALUE, 
            GetFolderListsNodeSettings.FOLDER_ID_MINIMUM_VALUE, 
            GetFolderListsNodeSettings.FOLDER_ID_MAXIMUM_VALUE, 
            Integer.valueOf(1)));
        panel.add(folderId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // JCheckBox.setSelected fires no action event, so the label's listener must call
        // updateComponents itself after toggling the box.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 0 to 50 range is enforced only by this spinner; the settings setter accepts any int.
        limit = new JSpinner(new SpinnerNumberModel(
            GetFolderListsNodeSettings.LIMIT_DEFAULT_VALUE, 
            GetFolderListsNodeSettings.LIMIT_MINIMUM_VALUE, 
            GetFolderListsNodeSettings.LIMIT_MAXIMUM_VALUE, 
            Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(
            GetFolderListsNodeSettings.OFFSET_DEFAULT_VALUE, 
            GetFolderListsNodeSettings.OFFSET_MINIMUM_VALUE, 
            GetFolderListsNodeSettings.OFFSET_MAXIMUM_VALUE, 
            Integer.valueOf(1)));
        panel.add(offset, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers only the SORT_VALUES strings, so the user cannot type another sort order.
        sort = new JComboBox<>(GetFolderListsNodeSettings.SORT_VALUES);
        panel.add(sort, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetFolderListsNodeSettings.MAPPERS);
        // Items are displayed through ResponseMapper's own list cell renderer.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }


    /**
     * Enables each value widget only while its checkbox is ticked; folder id and result format
     * have no checkbox. A disabled value is still saved, but execute leaves that query parameter
     * out.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }


    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.folderId((Integer)folderId.getValue());
        nodeSettings.limit((Integer)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer)offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String)sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Stores the mapper's identifier; on load, getResponseMapper maps the identifier back to
        // the object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }


    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        folderId.setValue(nodeSettings.folderId());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action event. Without this call, the
        // enabled state of the spinners and the combo box would not follow the loaded flags.
        updateComponents();
    }

}
