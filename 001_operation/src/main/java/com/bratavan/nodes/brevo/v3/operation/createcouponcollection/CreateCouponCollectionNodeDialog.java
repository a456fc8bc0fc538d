/*
 * Builds a one-tab Swing dialog with a JSON body editor and a result-format combo box, and moves
 * values between these widgets and a settings object. On load, the settings object is filled from
 * the stored settings first, then the editor text and combo selection are set from it. On save,
 * the widget values go the other way: they are copied into the settings object, validated, and
 * only then written out. The dialog keeps one settings instance for its whole life, so it holds
 * whatever was last loaded or saved until it is overwritten.
 */
package com.bratavan.nodes.brevo.v3.operation.createcouponcollection;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateCouponCollectionNodeDialog extends NodeDialogPane {
	
	/**
	 * The dialog's own copy of the values, separate from the instance the node model keeps; the
	 * two only meet through the saved NodeSettings.
	 */
	private final CreateCouponCollectionNodeSettings nodeSettings = new CreateCouponCollectionNodeSettings();
	
    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;
    
    CreateCouponCollectionNodeDialog() {
        // The panel is built in the constructor, so body and resultFormat are assigned before the
        // framework calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        // create panel
        final JPanel panel = new JPanel(new GridBagLayout());
        // 10 pixels of empty border around the whole grid, plus 2 pixels of insets around every
        // cell below.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        
        // configure first row
        // configure common properties for both labels and components
        gbc.gridy = 0;
        
        // configure label
        gbc.gridx = 0;
        // Label column: no horizontal weight and no fill, so it keeps its natural width and sits
        // right-aligned against the next column.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, gbc);
        
        // configure optional button
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that the input component always lands in column 2, in
        // every row.
        panel.add(new JLabel(""), gbc);
        
        // configure component
        gbc.gridx++;
        // The component column takes all extra width, so the editor and combo box stretch when the
        // dialog is resized.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        // JSON styling only highlights and folds the text; nothing here parses or checks that the
        // body is valid JSON.
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // The editor asks for 400 by 300 pixels; the grid may stretch its width further because of
        // the HORIZONTAL fill.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, gbc);
        
        // configure next row
        // configure common properties for both labels and components
        gbc.gridy++;
        
        // configure label
        gbc.gridx = 0;
        // The constraints object is reused from the previous row, so weight, fill and anchor must
        // be reset; otherwise the label would inherit weightx 1 and HORIZONTAL fill.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), gbc);
        
        // configure optional button
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), gbc);
        
        // configure component
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill =  GridBagConstraints.HORIZONTAL;
        // The combo box lists the same MAPPERS array that the settings search by identifier, so
        // every selectable item has an identifier the settings can resolve.
        resultFormat = new JComboBox<>(CreateCouponCollectionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, gbc);
        
        gbc.gridy++;
        return panel;
    }
    private void updateComponents() {

    }
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The editor text is copied exactly as typed, with no JSON check.
        nodeSettings.body(body.getTextArea().getText());
        // The settings store only the selected mapper's identifier string, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns the element of MAPPERS whose identifier matches, so the combo
        // box can select that same object; if no identifier matches, orElseThrow raises
        // NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
